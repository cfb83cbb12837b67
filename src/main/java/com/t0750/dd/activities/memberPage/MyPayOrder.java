/*
 * Shows a paged, pull-to-refresh list of orders from an OrderSink through an OrderAdapter built on
 * the sink's own list. Pulling down calls reloadData and reaching the end calls loadMore; the sink
 * answers through the IDataNotify callbacks. These dismiss the loading dialog, stop the matching
 * spinner, set whether more pages can load from canGetMore, refresh the adapter and show the
 * empty-state image when the list is empty. The first reload is posted 100 ms after onCreate, with
 * the loading dialog shown until a callback dismisses it.
 */
package com.t0750.dd.activities.memberPage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.adapter.OrderAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IActiveItem;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.sink.OrderSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

public class MyPayOrder extends Activity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, IDataNotify, IActiveItem, IUserOperate{

	private CustomListView listView;
	private LoadingDialog loading;
	private OrderSink sink;
	private OrderAdapter orderAdapter;
	private ImageView no_data;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page pause and resume to Baidu's statistics service.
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
		// Must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_pay_order_list);

		sink = new OrderSink(this);
		
		listView = (CustomListView)findViewById(R.id.orderList);
		orderAdapter = new OrderAdapter(this, sink.getData());
		listView.setAdapter(orderAdapter);
		// Taps are routed to this activity's own onItemClick.
		listView.setOnItemClickListener(this);
		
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
		// Every sink callback and init call loading, so it has to be set before the delayed init
		// runs.
		loading = new LoadingDialog(this);
		
		setHeader();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				init();
			}
		}, 100);
		no_data = (ImageView)findViewById(R.id.no_data);
	}
	
	private void init(){
		sink.reloadData();
		// The dialog is dismissed by OnReload, OnLoadError or OnPreLoad, whichever the sink calls.
		loading.show();
	}
	
	private void setHeader(){
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.setPageTitle(getString(R.string.myPayOrder));
	}
	
	
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void OnShare(Object id) {
		
	}
	@Override
	public void OnReload() {
		if(loading.isShowing()){
			loading.dismiss();
		}
		listView.onRefreshComplete();
		listView.setCanLoadMore(sink.canGetMore());
		orderAdapter.notifyDataSetChanged();
		// An empty list shows the empty-state image and marks load-more as finished, so the end of
		// the list stops asking for pages.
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
		orderAdapter.notifyDataSetChanged();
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
		// Stops both spinners because the failed request may have been either a refresh or a
		// load-more.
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
	public void OnCancel(String id) {
	}
	@Override
	public void OnGotoShop(String shopid) {
	}
	@Override
	public void OnOperateResult(JSONObject result, int type) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void OnOperateFail(int type) {
		
	}
	@Override
	public void OnOperateResult(File f) {
		
	}
}
