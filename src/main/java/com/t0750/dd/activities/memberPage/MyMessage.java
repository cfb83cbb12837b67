/*
 * Shows a paged, pull-to-refresh list of MessageModel entries held by a MessageSink, and reacts to
 * taps and long presses on them. The MessageAdapter is built on the sink's own list, so the
 * IDataNotify callbacks refresh the adapter, stop the list's spinners, update whether more can
 * load and toggle the empty-state image. A tap sends a read request through UserManager and opens
 * a screen chosen by the message's module. A long press sends a delete request and keeps the row
 * index in deleteIndex until OnOperateResult removes that row on success. The first load is posted
 * 100 ms after onCreate.
 */
package com.t0750.dd.activities.memberPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.adapter.MessageAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.MessageModel;
import com.t0750.dd.sink.MessageSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage extends Activity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, IDataNotify, IShopFollow, IUserOperate{

	private CustomListView listView;
	private LoadingDialog loading;
	private MessageSink sink;
	private MessageAdapter adapter;
	private ImageView no_data;
	private int deleteIndex;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page pause and resume to Baidu's statistics service so time on this screen
		// is counted.
		StatService.onPause(this);
	};
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_message_list);
		loading = new LoadingDialog(this);
		
		listView = (CustomListView)findViewById(R.id.messageList);
		sink = new MessageSink(this);
		// The adapter reads the sink's list directly, so sink changes show once
		// notifyDataSetChanged is called.
		adapter = new MessageAdapter(this, sink.getData());
		listView.setAdapter(adapter);
		
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				sink.loadMore();
			}
		});
		
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sink.reloadData();
			}
		});
		
		setHeader();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageModel model = (MessageModel) parent.getItemAtPosition(position);
				String link = "http://api.example/api.php?c=user&a=messageReaded&id=" + model.getId();
				// The trailing 0 is the type that OnOperateResult treats as a read mark, which
				// needs no follow-up.
				UserManager.Ins.UserOperate(MyMessage.this, link, 0);
				
				// Modules are compared ignoring case; a module matching no branch is only marked
				// read and opens nothing.
				if(model.getMsg_rec_module().equalsIgnoreCase("SupplierNotice")){
					Intent intent = new Intent(MyMessage.this, ShopBaseDetail.class);
					intent.putExtra("id", ""+ model.getMsg_rec_id());
					startActivity(intent);
				}
				else if(model.getMsg_rec_module().equalsIgnoreCase("Event")){
					// The title is split on single spaces and only a title of exactly three parts
					// opens a page; for example "a 4 b" opens CouponDetail, "a 2 b" opens
					// ActiveDetailActivity, and "a b" opens nothing.
					String[] titleParts = model.getTitle().split(" ");
					if(titleParts.length == 3){
						if(titleParts[1].equalsIgnoreCase("4")){
							Intent intent = new Intent(MyMessage.this, CouponDetail.class);
							intent.putExtra("id", model.getMsg_rec_id());
							startActivity(intent);
						}
						else{
							Intent intent = new Intent(MyMessage.this, ActiveDetailActivity.class);
							intent.putExtra("id", model.getMsg_rec_id());
							startActivity(intent);
						}
					}
				}else if(model.getMsg_rec_module().equalsIgnoreCase("Coupon")){
					// Coupon messages open the coupon list itself, with no id passed.
					Intent intent = new Intent(MyMessage.this, MyCoupon.class);
					startActivity(intent);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageModel model = (MessageModel) parent.getItemAtPosition((int)id);
				String link = "http://api.example/api.php?c=user&a=messageDelete&id=" + model.getId();
				// Type 1 selects the delete branch of OnOperateResult.
				UserManager.Ins.UserOperate(MyMessage.this, link, 1);
				// The dialog stays up until OnOperateResult or OnOperateFail dismisses it.
				loading.show();
				loading.setText(getString(R.string.dialog_tip_handle));
				deleteIndex = (int) id;
				// Returning true consumes the long press so the tap listener does not also run.
				return true;
			}
		});
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				init();
			}
		}, 100);
		no_data = (ImageView)findViewById(R.id.no_data);
	}
	
	/**
	 * Shows the loading dialog for the first reload; the sink's callbacks dismiss it.
	 */
	private void init(){
		sink.reloadData();
		loading.show();
	}
	
	private void setHeader(){
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.setPageTitle(getString(R.string.myMessage));
	}
	
	@Override
	public void onClick(View v) {
	}
	@Override
	public void OnReload() {
		if(loading.isShowing()){
			loading.dismiss();
		}
		listView.onRefreshComplete();
		// After a refresh the list may load further pages only while the sink says more exist.
		listView.setCanLoadMore(sink.canGetMore());
		adapter.notifyDataSetChanged();
		// An empty result shows the empty-state image and marks load-more as finished.
		if(sink.getData().size() == 0){
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		}
		else{
			no_data.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void OnKeywordChange(String keyword) {
	}
	@Override
	public void OnFilterChange(String fid) {
	}
	@Override
	public void OnLoadMore() {
		if(loading.isShowing()){
			loading.dismiss();
		}
		listView.onLoadMoreComplete();
		listView.setCanLoadMore(sink.canGetMore());
		adapter.notifyDataSetChanged();
		if(sink.getData().size() == 0){
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		}
		else{
			no_data.setVisibility(View.GONE);
		}
	}
	@Override
	public void OnLoadError() {
		if(loading.isShowing()){
			loading.dismiss();
		}
		// An error can end either a refresh or a load-more, so both spinners are stopped; the
		// adapter is not notified here.
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		listView.setCanLoadMore(sink.canGetMore());
		if(sink.getData().size() == 0){
			no_data.setVisibility(View.VISIBLE);
			listView.LoadingMoreFinish(true);
		}
		else{
			no_data.setVisibility(View.GONE);
		}
	}
	@Override
	public void OnCityChange(String cityid) {
	}
	@Override
	public void OnPreLoad() {
		if(loading.isShowing()){
			loading.dismiss();
		}
	}
	@Override
	public void OnFollow(String id) {
	}
	
	@Override
	public void OnOperateResult(JSONObject result, int type) {
		if(loading.isShowing()){
			loading.dismiss();
		}
		switch (type) {
		case 0:
			break;
		case 1:
			try {
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
				// On a positive status the row at deleteIndex is removed from the shared list; a
				// missing info or status key ends handling with nothing removed.
				if(result.getInt("status") > 0){
					sink.getData().remove(deleteIndex);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void OnOperateFail(int type) {
		if(loading.isShowing()){
			loading.dismiss();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void OnOperateResult(File f) {
		
	}
}
