/*
 * Home tab that shows shortcut tiles, a city picker dropdown in the header and a grid of nearby
 * activities loaded from the API. onCreateView inflates the layout and wires each tile to onClick,
 * which forwards a type code or a page index to Template.Ins. init then registers this fragment as
 * Template.Ins.locationChange so that Template can call its IDataNotify methods. OnReload
 * unregisters the fragment, waits one second and requests page 1 of the event list for
 * CacheManager's nowCity and the current coordinates. It then replaces the grid's adapter with one
 * built from the JSON reply. Picking a city in the dropdown swaps the city, calls OnReload and
 * shows the loading dialog until that request succeeds or fails.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.activitiesPage.ActiveDetailActivity;
import com.t0750.dd.activities.activitiesPage.CouponDetail;
import com.t0750.dd.activities.shopPage.ShopNoticeList;
import com.t0750.dd.adapter.ActivitiesListAdapter;
import com.t0750.dd.adapter.AreaListAdapter;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.IShopFollow;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.ActiveModel;
import com.t0750.dd.util.LoadingDialog;
import com.t0750.dd.util.ExpandedGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the shortcut tiles and as the IDataNotify target that
 * Template calls back on reload and city change.
 */
public class FragmentIndex extends Fragment implements  View.OnClickListener,AdapterView.OnItemClickListener
		,IDataNotify,IShopFollow
{
	private View view;
	private Context context;
	/**
	 * Created with the fragment, so setHeader can build into it as soon as the view is inflated.
	 */
	private HeaderOptions headerOptions=new HeaderOptions();
	private  LinearLayout gotoFree,gotoCoupon;
	private  RelativeLayout gotoDiscount,gotoMinute,gotoNearShop,gotoNotice;
	private  Activity activity;
	private  ExpandedGridView nearestActives,areaList;
	private Button moreActive;
	/**
	 * Assigned in init, so OnCityChange and the dropdown handlers depend on onCreateView having
	 * run first.
	 */
	private  LoadingDialog loading;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics library can measure time spent
		// on this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Re-applies the city already held in CacheManager once the hosting activity exists.
		CacheManager.getIns().SwapCity(CacheManager.getIns().nowCity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_index, container, false);
		activity=getActivity();
		// The application context is used only for string lookups, while intents are built from
		// the activity.
		context=this.getActivity().getApplicationContext();
		gotoFree= (LinearLayout) view.findViewById(R.id.goFreeActivitiesList);
		gotoDiscount= (RelativeLayout) view.findViewById(R.id.goDiscountActivitiesList);
		gotoCoupon= (LinearLayout) view.findViewById(R.id.goCouponActivitiesList);
		gotoMinute= (RelativeLayout) view.findViewById(R.id.goMinuteActivitiesList);
		gotoNearShop= (RelativeLayout) view.findViewById(R.id.goShopNearList);
		gotoNotice= (RelativeLayout) view.findViewById(R.id.goShopList);
		nearestActives= (ExpandedGridView) view.findViewById(R.id.nearShopActivitiesList);
		// Routes a tapped grid item by its event type: "4" opens CouponDetail and any other value
		// opens ActiveDetailActivity. The numeric id is passed as a string extra, for example 12
		// becomes "12".
		nearestActives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActiveModel activeModel=(ActiveModel) parent.getAdapter().getItem(position);
				if(activeModel.getEventType().equals("4")){
					Intent intent=new Intent(activity,CouponDetail.class);
					intent.putExtra("id",activeModel.getId()+"");
					activity.startActivity(intent);
				}else {
					Intent intent=new Intent(activity,ActiveDetailActivity.class);
					intent.putExtra("id",activeModel.getId()+"");
					activity.startActivity(intent);
				}
			}
		});
		moreActive= (Button) view.findViewById(R.id.moreActivities);
		moreActive.setOnClickListener(this);
		gotoCoupon.setOnClickListener(this);
		gotoDiscount.setOnClickListener(this);
		gotoFree.setOnClickListener(this);
		gotoMinute.setOnClickListener(this);
		gotoNearShop.setOnClickListener(this);
		gotoNotice.setOnClickListener(this);
		// Must run after the views are looked up, because setHeader reads the inflated view and
		// init creates the loading dialog the callbacks use.
		init();
		return view;
	}
	private void init() {
        setHeader();
		loading=new LoadingDialog(getActivity());
		// From here on, Template delivers city and reload notifications to this instance.
		Template.Ins.locationChange=this;
	}
	private void setHeader() {
        headerOptions.headerBuild(view, R.id.header, 6);
        headerOptions.setFirstShopTitle(context.getString(R.string.appName));
        headerOptions.goSingleSearch.setVisibility(View.GONE);
        headerOptions.goSingleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		// Builds a drop-down window from fragment_index_locate_layout attached to indexBody. A tap
		// on the window's own root view closes it.
		headerOptions.setGoOptions(activity,R.id.indexBody, R.layout.fragment_index_locate_layout, true);
		headerOptions.getOptionsView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				headerOptions.getOptionsWindow().dismiss();
			}
		});
		// Created on the thread running setHeader, so the Runnable posted on a locate tap runs on
		// that same thread's queue.
		final Handler handler=new Handler();
		areaList= (ExpandedGridView) headerOptions.getOptionsView().findViewById(R.id.areaList);
		// The adapter keeps a reference to areaDataList, so the list is refilled in place rather
		// than replaced. areaDataList is initialised by its field declaration before setHeader
		// runs.
		areaListAdapter=new AreaListAdapter(activity,areaDataList);
		areaList.setAdapter(areaListAdapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IDataModel iDataModel=(IDataModel)parent.getAdapter().getItem(position);
				// The city id is stored as a string. OnReload defers its request by one second, so
				// loading.show here happens before either network callback can dismiss the dialog.
				CacheManager.getIns().SwapCity(iDataModel.getId() + "");
				headerOptions.getOptionsWindow().dismiss();
				OnReload();
				loading.show();
			}
		});
		headerOptions.getExLocateLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// When no cities are cached yet, this tap only asks CacheManager to
						// refresh and opens nothing, so the dropdown appears on a later tap once
						// the cache is filled.
						if(CacheManager.getIns().getCacheCity().size()==0){
							CacheManager.getIns().refreshCity();
						}else{
							// Clear and addAll keep the same list object the adapter holds;
							// notifyDataSetChanged then redraws the grid before the window is
							// shown under the tapped view.
							areaDataList.clear();
							areaDataList.addAll(CacheManager.getIns().getCacheCity());
							areaListAdapter.notifyDataSetChanged();
							areaList.invalidate();
							headerOptions.getOptionsWindow().showAsDropDown(v);
						}
					}
				});
			}
		});

	}
	private List<IDataModel> areaDataList=new ArrayList<>();
	private AreaListAdapter areaListAdapter;
	@Override
	public void onClick(View view) {
		if(view==gotoCoupon){
			Template.Ins.SwapActivityType("2");
		}else if(view==gotoDiscount){
			Template.Ins.SwapActivityType("4");
		}else if(view == gotoFree){
			Template.Ins.SwapActivityType("1");
		}else if(view == gotoMinute){
			Template.Ins.SwapActivityType("3");
		}else if(view == gotoNearShop){
			Template.Ins.setFragment(2);
		}else if(view == gotoNotice){
			Intent intent=new Intent(Template.Ins,ShopNoticeList.class);
			startActivity(intent);
		}else if(view == moreActive){
			Template.Ins.SwapActivityType("0");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==nearestActives){
			Intent intent=new Intent();
			intent.putExtra("activityID",((TextView)(view.findViewById(R.id.activityID))).getText().toString())
					.setClass(activity,ActiveDetailActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public void OnReload() {
		// Clearing the registration means later notifications from Template no longer reach this
		// fragment after a reload starts.
		Template.Ins.locationChange=null;
		// The request is posted one second later on a Handler bound to the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Builds the page-1 event list URL from nowCity and the current location, with
				// latitude as ypoint and longitude as xpoint. For example, city 5 at 22.5, 113.3
				// gives "...city_id=5&c=user&a=eventList&p=1&ypoint=22.5&xpoint=113.3".
				final StringBuilder stringBuilder=new StringBuilder("http://api.citydeals.example/api.php?city_id=" + CacheManager.getIns().nowCity);
				stringBuilder.append("&c=user&a=eventList&p=1&ypoint="
						+ Template.Ins.getLoc().getLat() + "&xpoint=" + Template.Ins.getLoc().getLon());
				FinalHttp finalHttp=new FinalHttp();
				finalHttp.get(stringBuilder.toString(), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						// The dialog is dismissed on both success and failure, so a city pick
						// never leaves it showing.
						if(loading.isShowing()){
							loading.dismiss();
						}
						try {
							JSONObject object=new JSONObject(s);
							int total_page=object.getJSONObject("data").getInt("total_page");

							// data.total_page decides whether data.list is read at all. A value of
							// 0 or less clears the grid with an empty adapter.
							if(total_page>0){
								JSONArray jsonArray=object.getJSONObject("data").getJSONArray("list");
								List<Object> objects=new ArrayList<>();
								for(int i=0;i<jsonArray.length();i++){
									objects.add(new ActiveModel(jsonArray.getJSONObject(i)));
								}
								// A fresh adapter is created for each response, so the previous
								// result is fully replaced, not appended to.
								ActivitiesListAdapter adapter=new ActivitiesListAdapter(activity,objects);
								nearestActives.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else {
								ActivitiesListAdapter adapter=new ActivitiesListAdapter(activity,new ArrayList<>());
								nearestActives.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
				});
			}
		},1000);
	}

	@Override
	public void OnLoadMore() {

	}

	@Override
	public void OnLoadError() {

	}

	@Override
	public void OnPreLoad() {

	}

	@Override
	public void OnKeywordChange(String keyword) {

	}

	@Override
	public void OnFilterChange(String param) {

	}

	@Override
	public void OnCityChange(String city) {
		// An empty city name leaves the header's locate text unchanged, but the loading dialog is
		// still closed.
		loading.dismiss();
		if(!city.equals("")){
			headerOptions.setLocateText(city);
		}
	}

	@Override
	public void OnFollow(String id) {

	}
}
