/*
 * Shows one coupon event and the shop that runs it, loaded by id from a JSON API, and handles the
 * page's actions: favourite, take coupon, follow shop, call, share and open the shop. onCreate
 * shows a loading dialog and runs init 200 ms later; init requests the event detail, fills the
 * views and builds a grid of the shop's other events. Until that response has filled both models,
 * onClick ignores every tap. Favourite, coupon and follow need a login: if none is held, a login
 * handler repeats the same request once login completes. UserManager reports each request's result
 * through OnOperateResult, where codes 0, 1 and 2 mean favourite, coupon and follow, and each
 * reply closes the loading dialog.
 */
package com.t0750.dd.activities.activitiesPage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.adapter.ShopDetailActivityAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.ActiveModel;
import com.t0750.dd.model.ShopDetailActivityItem;
import com.t0750.dd.model.ShopDetailModel;
import com.t0750.dd.util.LoadingDialog;
import com.t0750.dd.util.ExpandedGridView;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IUserOperate so that UserManager.UserOperate can call back with results. The
 * ViewInject click attributes send taps on the marked views to onClick.
 */
public class CouponDetail extends FinalActivity implements View.OnClickListener, IUserOperate{
	@ViewInject(id=R.id.imgBk)private ImageView imgBk;
	@ViewInject(click="onClick",id=R.id.goShop)private RelativeLayout gotoShop;
	@ViewInject(click="onClick",id=R.id.addFans)private RelativeLayout addFan;
	@ViewInject(click="onClick",id=R.id.addFavour)private Button addFav;
	@ViewInject(click="onClick",id=R.id.takeCoupon)private Button takeCoupon;
	@ViewInject(id=R.id.couponPrice)private TextView couponPrice;
	@ViewInject(id=R.id.couponName)private TextView couponName;
	@ViewInject(id=R.id.couponEx)private TextView couponEx;
	@ViewInject(id=R.id.mixUse)private TextView mixUse;
	@ViewInject(id=R.id.activityFree)private View actFree;
	@ViewInject(id=R.id.activityDiscount)private View actDiscount;
	@ViewInject(id=R.id.activityMinute)private View actMinute;
	@ViewInject(id=R.id.activityCoupon)private View actCoupon;
	@ViewInject(click="onClick",id=R.id.phoneCall)private ImageView actPhone;
	@ViewInject(id=R.id.shopImage)private ImageView actShopImg;
	@ViewInject(id=R.id.shopName)private TextView actShopName;
	@ViewInject(id=R.id.shopAddress)private TextView actShopAddress;
	@ViewInject(id=R.id.shopNotice)private TextView shopNotice;
	@ViewInject(id=R.id.shopFans)private TextView shopFan;
	@ViewInject(id=R.id.shopVisitor)private TextView shopVisit;
	@ViewInject(id=R.id.shopOtherActivitiesList)private ExpandedGridView gView;
	/**
	 * Both models stay null until init's success callback parses them, which is why onClick checks
	 * them first.
	 */
	private ActiveModel activeInfo;
	private ShopDetailModel shopDetail;
	/**
	 * One dialog for the whole page: shown during the initial load and before most user
	 * operations, and dismissed by every success or failure callback.
	 */
	private LoadingDialog loading;
	private HeaderOptions headerOptions = new HeaderOptions();
	/**
	 * Pairs with StatService.onResume so the statistics service can time each visit to this page.
	 */
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects requestFeature once content has
		// been set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activities_coupon_detail);
		setHeader();
		loading = new LoadingDialog(this);
		loading.show();
		// init runs on the main thread 200 ms later, after the loading dialog has been shown.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 200);
		
	}
	private void init(){
		Intent intent = this.getIntent();//上一级传过来的ID
		// The id comes from the "id" string extra and is appended without encoding; a missing
		// extra becomes the text "null" through string concatenation.
		String url = "http://ch.coupons.example/api.php?c=user&a=eventDetail&id="+intent.getStringExtra("id");
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The dialog closes before parsing, so it also closes when the JSON turns out to
				// be malformed.
				if(loading.isShowing())loading.dismiss();
				super.onSuccess(t);
				try {
					JSONObject jobj = new JSONObject(t);
					// Expects data.event, data.supplier and data.supplier.event_list. A missing
					// key throws before any view is filled, so the page stays empty and only the
					// error toast appears.
					JSONObject data = jobj.getJSONObject("data");
					activeInfo = new ActiveModel(data.getJSONObject("event"));
					shopDetail = new ShopDetailModel(data.getJSONObject("supplier"));
					JSONArray eventList = data.getJSONObject("supplier").getJSONArray("event_list");
					ArrayList<ShopDetailActivityItem> otherEvents = new ArrayList<ShopDetailActivityItem>();
					for (int i = 0; i < eventList.length(); i++) {
						JSONObject obj = eventList.getJSONObject(i);
						otherEvents.add(new ShopDetailActivityItem(obj));
					}
					couponPrice.setText(activeInfo.getDiscount());
					couponName.setText(activeInfo.getActiveName());
					couponEx.setText(getString(R.string.coupon_use_time)+activeInfo.getCoupon_begin_time()+getString(R.string.coupon_use_time_to)+activeInfo.getCoupon_end_time());
					// Only the value "1", in any case, counts as combinable; any other value,
					// including an empty one, shows the not-combinable text.
					if(activeInfo.getCoupon_mixed_use().equalsIgnoreCase("1"))
					{
						mixUse.setText(getString(R.string.can_mix_use));
					}
					else {
						mixUse.setText(getString(R.string.canno_mix_use));
					}
					
					actShopAddress.setText(shopDetail.getAddress());
					actShopName.setText(shopDetail.getName());
					// An empty notice is replaced by the "no notice" placeholder.
					if(shopDetail.getNotice().length()==0)
						shopNotice.setText(getString(R.string.no_notice));
					else
						shopNotice.setText(shopDetail.getNotice());
					//显示商店活动
					if(shopDetail.getHasFree() ==1){
						actFree.setVisibility(View.VISIBLE);					
					}else{
						actFree.setVisibility(View.GONE);
					}
					if(shopDetail.getHasCoupon()==1){
						actCoupon.setVisibility(View.VISIBLE);					
					}else{
						actCoupon.setVisibility(View.GONE);
					}
					if(shopDetail.getHasDiscount()==1){
						actDiscount.setVisibility(View.VISIBLE);					
					}else{
						actDiscount.setVisibility(View.GONE);
					}
					if(shopDetail.getHasMinute()==1){
						actMinute.setVisibility(View.VISIBLE);					
					}else{
						actMinute.setVisibility(View.GONE);
					}
					shopFan.setText(shopDetail.getFollowCount());
					shopVisit.setText(shopDetail.getAccessCount());
					// With no other events, no adapter or click listener is set on the grid.
					if(otherEvents.size()>0)
					{
						ShopDetailActivityAdapter activitiesAdapter = new ShopDetailActivityAdapter(CouponDetail.this, otherEvents);
						gView.setAdapter(activitiesAdapter);
						gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								ShopDetailActivityItem item = (ShopDetailActivityItem)parent.getAdapter().getItem(position);
								// Type "4" opens another instance of this same screen for that
								// coupon, and any other type opens the general event page. Either
								// way the id is passed as a string, the same way this screen
								// receives it.
								if(item.getEventType().equals("4"))//代金券活动
								{
									Intent intent = new Intent(CouponDetail.this, CouponDetail.class);
									intent.putExtra("id", item.getId()+"");
									startActivity(intent);
								}
								else
								{
									Intent intent = new Intent(CouponDetail.this, ActiveDetailActivity.class);
									intent.putExtra("id", item.getId()+"");
									startActivity(intent);
								}
							}
						});	
					}
					imgBk.requestFocus();
				} catch (JSONException e) {
					// A parse error only shows a retry toast; the models may stay null, which
					// keeps every button inactive.
					Toast.makeText(CouponDetail.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
				}
			}	
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				// Network failure only closes the dialog, with no message to the user.
				if(loading.isShowing())loading.dismiss();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	private void setHeader(){
		headerOptions.headerBuild(this, R.id.header, 5);
		// The header's post button is reused as the share button, and its click is routed to
		// onClick.
		headerOptions.postButton.setText(this.getString(R.string.share));
		headerOptions.postButton.setOnClickListener(this);
		headerOptions.setPageTitle(getString(R.string.takeCouponTitle));
		headerOptions.getHeader(true).setBackgroundResource(R.color.appRed);
	}
	
	@Override
	public void onClick(View v) {
		// Also blocks share, call and open-shop until loading has finished, because each of them
		// reads the models.
		if(activeInfo == null || shopDetail == null) return;
		if(v==addFav)
		{
			// The login prompt appears only when isLogin() is false and no user object is held; if
			// either is present, the request goes straight out.
			if(!UserManager.Ins.isLogin()&&(UserManager.Ins.getUser()==null))
			{
				UserManager.Ins.Login(new AddFavHandler());
			}
			else
			{	
				String url = "http://ch.coupons.example/api.php?c=user&a=eventFavAdd&id="+activeInfo.getId();
				// Operation code 0 selects the favourite branch of OnOperateResult.
				UserManager.Ins.UserOperate(CouponDetail.this, url, 0);//如果登陆成果进行用户操作
			}
		}
		else if(v==takeCoupon)
		{
			if(!UserManager.Ins.isLogin()&&(UserManager.Ins.getUser()==null))
			{
				UserManager.Ins.Login(new GetCouponHandler());
			}
			else
			{
				String url = "http://ch.coupons.example/api.php?c=user&a=couponAdd&id="+activeInfo.getId();
				// Code 1 marks a coupon request; the dialog stays up until OnOperateResult or
				// OnOperateFail.
				UserManager.Ins.UserOperate(CouponDetail.this, url, 1);//如果登陆成果进行用户操作
				loading.show();
			}
		}
		else if(v==gotoShop)
		{
			Intent intent = new Intent(this, ShopBaseDetail.class);
			intent.putExtra("id", shopDetail.getId());
			startActivity(intent);
		}
		else if(v==addFan)
		{
			if(!UserManager.Ins.isLogin()&&(UserManager.Ins.getUser()==null))
			{
				UserManager.Ins.Login(new AddShopHandler());
			}
			else
			{	
				String url = "http://ch.coupons.example/api.php?c=user&a=followAdd&id="+shopDetail.getId();
				UserManager.Ins.UserOperate(CouponDetail.this, url, 2);//如果登陆成果进行用户操作
				loading.show();
			}
		}
		else if(v==actPhone)
		{
			// Numbers of seven characters or fewer count as missing: "1234567" shows the toast and
			// "12345678" is called. ACTION_CALL places the call directly, which Android allows
			// only with the call-phone permission.
			if((shopDetail.getTel() == null) || (shopDetail.getTel().length() <= 7)){
				Toast.makeText(this, getString(R.string.no_shop_tel), Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + shopDetail.getTel()));
				startActivity(intent);
			}
		}
		else if(v == headerOptions.postButton)
		{
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle("["+shopDetail.getName()+"]"+activeInfo.getActiveName());
			oks.setText("["+shopDetail.getName()+"]"+activeInfo.getActiveName());
			if(activeInfo.getImg() != null && activeInfo.getImg().contains("http://")){
				oks.setImageUrl(activeInfo.getImg());
			}else{
				oks.setImageUrl("http://ch.sharing.example/uploads/ic_launcher.png");
			}
			// The shared link is a static event page built from the event id.
			oks.setUrl("http://ch.sharing.example/Html/Event/Event-"+activeInfo.getId()+".html");
			oks.show(this);
		}
		
	}
	/**
	 * Runs the favourite request once login completes; a failed login does nothing.
	 */
	class AddFavHandler implements ILoginResult
	{
		@Override
		public void loginComplete(int code) {
			String url = "http://ch.coupons.example/api.php?c=user&a=eventFavAdd&id="+activeInfo.getId();
			UserManager.Ins.UserOperate(CouponDetail.this, url, 0);//如果登陆成果进行用户操作
			loading.show();
		}
		@Override
		public void loginFail(int code) {
			
		}
	}
	/**
	 * Runs the follow request for the shop once login completes; a failed login is ignored.
	 */
	class AddShopHandler implements ILoginResult
	{
		@Override
		public void loginComplete(int code) {
			String url = "http://ch.coupons.example/api.php?c=user&a=followAdd&id="+shopDetail.getId();
			UserManager.Ins.UserOperate(CouponDetail.this, url, 2);//如果登陆成果进行用户操作
			loading.show();
		}
		@Override
		public void loginFail(int code) {
			
		}
	}
	/**
	 * Runs the coupon request once login completes; a failed login shows a toast.
	 */
	class GetCouponHandler implements ILoginResult
	{
		@Override
		public void loginComplete(int code) {
			String url = "http://ch.coupons.example/api.php?c=user&a=couponAdd&id="+activeInfo.getId();
			UserManager.Ins.UserOperate(CouponDetail.this, url, 1);//如果登陆成果进行用户操作
			loading.show();
		}
		@Override
		public void loginFail(int code) {
			Toast.makeText(CouponDetail.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();	
		}
	}
	@Override
	public void OnOperateResult(JSONObject result, int code) {

		if(loading.isShowing())loading.dismiss();
		if(code == 0)
		{
			try {
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
				result.getInt("status");
			} catch (JSONException e) {
				
			}
		}
		else if(code == 1)
		{
			try {
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
				result.getInt("status");
			} catch (JSONException e) {
				
			} 
		}
		else if(code == 2)
		{
			if(loading.isShowing())loading.dismiss();
			try {
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				
			}
		}
	}
	@Override
	public void OnOperateResult(File result) {
		
	}

	@Override
	public void OnOperateFail(int code) {
		// Any failed operation closes the dialog and asks the user to retry, whatever its code.
		if(loading.isShowing())loading.dismiss();
		Toast.makeText(this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
	}
}
