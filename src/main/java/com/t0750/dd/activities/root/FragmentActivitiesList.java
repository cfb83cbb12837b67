/*
 * Shows a pull-to-refresh list of activities loaded by an ActiveSink, which reports back through
 * the IDataNotify callbacks. OnPreLoad shows a loading dialog, and OnReload, OnLoadMore and
 * OnLoadError close it, update the list and toggle an empty-data image. Filter strings from the
 * filter bar arrive in OnFilterChange and keyword searches in OnKeywordChange or onActivityResult.
 * Both set sink state and reload. When Template.Ins.isSwap is set, showing the fragment rebuilds
 * the query from the shared filter fragment instead of using the saved one.
 */
package com.t0750.dd.activities.root;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.adapter.ActivitiesListAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.IFragmentInit;
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.ActiveModel;
import com.t0750.dd.sink.ActiveSink;
import com.t0750.dd.util.CustomListView;
import com.t0750.dd.util.LoadingDialog;

public class FragmentActivitiesList extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener, IDataNotify, IShopFollow, IFragmentInit{
	/**
	 * 列表控件
	 */
	private CustomListView customView;
	private ActivitiesListAdapter adapter;
	private HeaderOptions headerOptions = new HeaderOptions();
	/**
	 * Set only when request 1 returns success after a filter has been applied; isInitComplete
	 * returns this flag.
	 */
	private boolean isInitComplete;
	private View view;
	private Activity activity;
	private Context context;
	private LoadingDialog loading;
	private ImageView no_data;
	private ActiveSink sink = new ActiveSink(this);
	/**
	 * Last filter string received in OnFilterChange, or null if none has arrived.
	 */
	private String param;
	/**
	 * Swap work captured while the fragment had no activity yet, run later by onActivityCreated.
	 */
	private Runnable runDelay;

	public FragmentActivitiesList(){
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(Template.Ins.isSwap){
				// activity is assigned in onCreateView, so null means the views do not exist yet
				// and the swap must wait.
				if(activity == null){
					runDelay = new Runnable(){
						@Override
						public void run() {
							Template.Ins.actFragmentFilter.getQueryParam();
							Template.Ins.isSwap = false;
							Template.Ins.actFragmentFilter.refreshFilterText();
						}
					};
				}else{
					Template.Ins.actFragmentFilter.getQueryParam();
					Template.Ins.isSwap = false;
					Template.Ins.actFragmentFilter.refreshFilterText();
				}
			}else{
				// A plain show with no swap pending drops any stored swap work.
				runDelay = null;
			}
		}
	}

	/**
	 * fragment页面pause
	 */
	@Override
	public void onPause() {
		super.onPause();
		//页面统计
		StatService.onPause(this);
	}

	/**
	 * fragment页面resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		//页面统计
		StatService.onResume(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A hidden fragment loads nothing here. A stored swap runs 10 ms later through the
		// main-thread Handler instead of a reload with the saved filter, and runDelay stays set
		// afterwards. A swap still pending loads nothing here either: onHiddenChanged then loads
		// with the swap's filter.
		if(!isHidden()){
			if(runDelay != null){
				new Handler().postDelayed(runDelay, 10);
			}else if(!Template.Ins.isSwap){
				sink.setCateRegion(CacheManager.getIns().getSetting("actLastParam"));
				sink.reloadData();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activities_list, container, false);
		// Both must be set before init, because setHeader reads the title string through context.
		activity = getActivity();
		context = getActivity().getApplicationContext();
		init();
		return view;
	}

	private void init(){
		setHeader();
		customView = (CustomListView) view.findViewById(R.id.shopList);
		//绘制listView
		adapter = new ActivitiesListAdapter(activity, sink.getData());
		customView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				sink.reloadData();
			}
		});
		customView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				sink.loadMore();
			}
		});
		customView.setAdapter(adapter);
		customView.LoadingMoreFinish(true);
		customView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ActiveModel item = (ActiveModel) adapterView.getAdapter().getItem(position);
				// Event type "4" opens the coupon screen, and every other type opens the activity
				// detail screen. The id is passed as a string.
				if(item.getEventType().equals("4")){
					Intent intent = new Intent(activity, CouponDetail.class);
					intent.putExtra("id", item.getId() + "");
					activity.startActivity(intent);
				}else{
					Intent intent = new Intent(activity, ActiveDetailActivity.class);
					intent.putExtra("id", item.getId() + "");
					activity.startActivity(intent);
				}
			}
		});
		loading = new LoadingDialog(getActivity());
		no_data = (ImageView)view.findViewById(R.id.no_data);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			// Request 0 acts when the result is not RESULT_OK. An empty "result" extra clears the
			// keyword, and otherwise it becomes a "&keyword=" parameter.
			if (resultCode != Activity.RESULT_OK) {
				//如果有查询关键词，则携带参数请求
				if (data.getStringExtra("result").equalsIgnoreCase("")) {
					sink.setKeyword("");
				} else {
					sink.setKeyword("&keyword=" + data.getStringExtra("result"));
				}
				sink.reloadData();
			}
		}else if(requestCode == 1){
			// Request 1 counts as complete only when a filter has already been applied.
			boolean success = data.getBooleanExtra("success",false);
			if(success){
				if(param != null){
					isInitComplete = true;
					System.out.print("requestSuccess");
				}
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	private void setHeader() {
		headerOptions.headerBuild(view, R.id.header, 11);
		headerOptions.setFirstShopTitle(context.getString(R.string.activeListTitle));
		// The single-search button in the header is hidden on this screen.
		headerOptions.goSingleSearch.setVisibility(View.GONE);
	}

	@Override
	public void OnReload() {
		if(loading.isShowing()) loading.dismiss();
		customView.onRefreshComplete();
		customView.setCanLoadMore(sink.canGetMore());
		adapter.notifyDataSetChanged();
		// A full reload scrolls back to the top; OnLoadMore does not, so appended items stay below
		// the current view.
		customView.setSelection(0);
		// No items shows the empty-data image in place of the list.
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			customView.LoadingMoreFinish(true);
		} else {
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnLoadMore() {
		if(loading.isShowing()) loading.dismiss();
		customView.onLoadMoreComplete();
		customView.setCanLoadMore(sink.canGetMore());
		adapter.notifyDataSetChanged();
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			customView.LoadingMoreFinish(true);
		} else {
			no_data.setVisibility(View.GONE);
		}
	}


	@Override
	public void OnLoadError() {
		if(loading.isShowing()) loading.dismiss();
		// Both completion calls are made because the error may come from either a refresh or a
		// load-more.
		customView.onLoadMoreComplete();
		customView.onRefreshComplete();
		customView.setCanLoadMore(sink.canGetMore());
		Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
		if (sink.getData().size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			customView.LoadingMoreFinish(true);
		} else {
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnPreLoad() {
		// The dialog is shown only if not already visible, so repeated preloads do not stack
		// dialogs.
		if(!loading.isShowing())loading.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void OnKeywordChange(String keyword) {
		// Only the keyword is replaced; the current filter string stays on the sink.
		sink.setKeyword(keyword);
		sink.reloadData();
	}

	@Override
	public void OnFilterChange(String param) {
		// A filter change clears any keyword search before reloading with the new filter.
		sink.setKeyword("");
		this.param = param;
		sink.setCateRegion(param);
		sink.reloadData();
	}

	@Override
	public void OnCityChange(String city) {
		// A city change only closes the loading dialog; the list reloads when the filter bar sends
		// the new query through OnFilterChange.
		if(loading.isShowing()) loading.dismiss();
	}

	@Override
	public void OnFollow(String destId) {

	}

	@Override
	public boolean isInitComplete() {
		return isInitComplete;
	}

	@Override
	public void initWithActivityType(String activityType) {
	}
}
