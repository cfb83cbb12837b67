/*
 * Lists the shops the user follows with pull-to-refresh and load-more, fed by an AttentionSink
 * whose data list backs a FavAdapter that is also handed this activity. The load handlers close
 * the loading dialog, finish the list's pending gesture, set whether more pages may load and
 * toggle the empty-state image. Tapping a row opens ShopBaseDetail for that shop's supplier id.
 * OnFollow sends a followDelete request through UserManager with this activity as its
 * IUserOperate, and OnOperateResult reloads the list when the server reports success.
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
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.adapter.FavAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.AttentionModel;
import com.t0750.dd.sink.AttentionSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.CustomListView.OnLoadMoreListener;
import com.t0750.dd.util.CustomListView.OnRefreshListener;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavShop extends Activity implements OnClickListener,
		OnItemClickListener, IDataNotify,IShopFollow,IUserOperate {
	private CustomListView listView;
	private LoadingDialog loading;
	private AttentionSink sink;
	private FavAdapter followListAdapter;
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
		setContentView(R.layout.my_fav_shop_list);

		listView = (CustomListView) findViewById(R.id.shopList);

		sink = new AttentionSink(this);
		// The adapter shares the sink's data list and also receives this activity; the load
		// handlers call notifyDataSetChanged after each load.
		followListAdapter = new FavAdapter(this, sink.getData(), this);

		listView.setAdapter(followListAdapter);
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

		loading = new LoadingDialog(this);
		setHeader();
		// The first reload runs 100 ms after onCreate returns, so no_data, assigned at the end of
		// onCreate, is set before any load handler reads it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 100);
		no_data = (ImageView) this.findViewById(R.id.no_data);
	}

	private void init() {
		sink.reloadData();
		loading.show();
	}

	/**
	 * 设置统一的页面头
	 */
	private void setHeader() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header,
				1);
		headerOptions.setPageTitle(getString(R.string.myFavShop));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AttentionModel am = (AttentionModel) parent.getAdapter().getItem(
				position);
		Intent it = new Intent(this, ShopBaseDetail.class);
		// Concatenating with "" always puts the id extra as a String, the same type
		// MyFavActivity.OnGotoShop passes to this screen.
		it.putExtra("id", "" + am.getSupplierId());
		startActivity(it);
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
		followListAdapter.notifyDataSetChanged();
		// With 0 followed shops the empty-state image appears and loading-more is marked finished;
		// any non-empty list hides the image.
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		} else {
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
		followListAdapter.notifyDataSetChanged();
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		} else {
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnLoadError() {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		// An error may end either a refresh or a load-more, so both are completed; the adapter is
		// not notified and keeps the rows it had.
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		listView.setCanLoadMore(sink.canGetMore());
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		} else {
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
	public void OnOperateFail(int type) {
		// Every failed operation, whatever its type, closes the dialog and shows the generic retry
		// message.
		if (loading.isShowing()) {
			loading.dismiss();
		}
		Toast.makeText(this, R.string.error_retry, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnFollow(String id) {
		// The given id becomes the id parameter of the followDelete request; the type 0 passed
		// along is not checked by the result handlers here.
		String url = "http://api.deal-host.example/api.php?c=user&a=followDelete&id="+id;
		UserManager.Ins.UserOperate(this, url, 0);
		loading.show();
	}

	@Override
	public void OnOperateResult(JSONObject j, int type) {
		try {
			// A status above zero counts as success and reloads the list. Zero or below shows the
			// server's info text and closes the dialog.
			if (j.getInt("status") > 0) {
				Toast.makeText(this, j.getString("info"), Toast.LENGTH_SHORT)
						.show();
				// On success the dialog opened by OnFollow stays up until the reload's OnReload or
				// OnLoadError handler closes it.
				sink.reloadData();
			} else {
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(this, j.getString("info"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void OnOperateResult(File file) {
		
	}

}
