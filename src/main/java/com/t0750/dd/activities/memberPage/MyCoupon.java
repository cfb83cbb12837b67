/*
 * Shows the user's coupons in a pull-to-refresh, load-more list backed by a CouponSink whose data
 * list also feeds the CouponAdapter. onCreate wires the list's refresh and load-more gestures to
 * sink.reloadData and sink.loadMore, then posts the first reload 100 ms later with the loading
 * dialog shown. OnReload, OnLoadMore and OnLoadError close the dialog, end the list's pending
 * gesture, set whether more pages may be fetched and toggle the empty-state image. Tapping a
 * coupon whose available flag is "1" opens the Start activity with that coupon's details as
 * extras.
 */
package com.t0750.dd.activities.memberPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.payPage.Start;
import com.t0750.dd.adapter.CouponAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IActiveItem;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.model.CouponModel;
import com.t0750.dd.sink.CouponSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.CustomListView.OnLoadMoreListener;
import com.t0750.dd.util.CustomListView.OnRefreshListener;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

public class MyCoupon extends Activity implements OnClickListener,
		OnItemClickListener, IDataNotify, IActiveItem,IUserOperate {
	private CustomListView listView;
	private LoadingDialog loading;
	private CouponSink sink;
	private CouponAdapter couponAdapter;
	private ImageView no_data;

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_coupon_list);

		listView = (CustomListView) findViewById(R.id.couponList);

		sink = new CouponSink(this);
		// The adapter is built over the list returned by sink.getData(), and the load handlers
		// call notifyDataSetChanged after each load so the rows follow that list.
		couponAdapter = new CouponAdapter(this, sink.getData());

		listView.setAdapter(couponAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				sink.loadMore();
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				sink.reloadData();
			}
		});
		listView.LoadingMoreFinish(true);

		loading = new LoadingDialog(this);
		setHeader();
		// The first reload is posted 100 ms later rather than run here, so it starts after
		// onCreate has returned, including the no_data lookup below that every load handler relies
		// on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 100);
		no_data=(ImageView) this.findViewById(R.id.no_data);
	}

	/**
	 * reloadData is started before the dialog is shown; OnReload, OnLoadMore, OnLoadError and
	 * OnPreLoad each dismiss it if it is still showing.
	 */
	private void init() {
		sink.reloadData();
		loading.show();
	}

	/**
	 * 设置统一的页面头，并绑定事件
	 */
	private void setHeader() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header,
				5);
		headerOptions.setPageTitle(getString(R.string.myCoupon));
		headerOptions.getHeader(true).setBackgroundResource(R.color.appRed);
		headerOptions.postButton.setText(getString(R.string.get_coupon));
		// The header's post button closes this screen first and then asks Template to switch to
		// activity type "2".
		headerOptions.postButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Template.Ins.SwapActivityType("2");
			}
		});
	}

	@Override
	public void OnShare(Object ami) {

	}

	@Override
	public void OnGotoShop(String shopId) {

	}

	@Override
	public void OnCancel(String id) {
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CouponModel cm = (CouponModel) parent.getAdapter().getItem(position);
		
		// Only a coupon whose available flag is exactly "1" opens the Start activity; any other
		// value, such as "0", shows the coupon-used tip instead.
		if (cm.getAvailable().equals("1")) {
			Intent it = new Intent(this, Start.class);
			it.putExtra("couponId", cm.getId());
			// activeType, is_part_discount and minPrice are fixed values on this path, while the
			// supplier, event name and money come from the tapped CouponModel.
			it.putExtra("activeType", "4");
			it.putExtra("is_part_discount", "0");
			it.putExtra("minPrice", "");
			it.putExtra("supplierId", cm.getSupplier_id());
			it.putExtra("supplierName", cm.getSupplier_name());
			it.putExtra("activeName", cm.getEvent_name());
			it.putExtra("activeDiscount", cm.getMoney());
			startActivity(it);
		} else {
			Toast.makeText(this, getString(R.string.coupon_used_tip),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void OnReload() {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		// Ends the pull-to-refresh gesture, then allows load-more only while sink.canGetMore()
		// reports more pages.
		listView.onRefreshComplete();
		listView.setCanLoadMore(sink.canGetMore());
		couponAdapter.notifyDataSetChanged();
		// An empty result shows no_data and marks loading-more as finished; for example a reload
		// returning 0 coupons reveals the image, while 3 coupons hide it.
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		}else {
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnLoadMore() {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		listView.onLoadMoreComplete();
		listView.setCanLoadMore(sink.canGetMore());
		couponAdapter.notifyDataSetChanged();
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		}else {
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnLoadError() {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		// Both completion calls are made because an error may end either a refresh or a load-more;
		// the adapter is not notified, so rows already on screen stay as they were.
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		listView.setCanLoadMore(sink.canGetMore());
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		}else {
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnPreLoad() {
		if (loading.isShowing()) {
			loading.dismiss();
		}
	}

	@Override
	public void OnKeywordChange(String name) {

	}

	@Override
	public void OnFilterChange(String k) {

	}

	@Override
	public void OnCityChange(String k) {

	}

	@Override
	public void OnOperateResult(JSONObject j, int type) {

	}

	@Override
	public void OnOperateFail(int type) {

	}

	@Override
	public void OnOperateResult(File file) {

	}

}
