/*
 * Shows one event together with the shop that runs it. onCreate calls init, which fetches the
 * event detail for the "id" intent extra, fills activeInfo and shopDetail from the reply, and
 * fills the views and the grid of the shop's other events. Every click goes to onClick, which
 * waits for both models. Paying, favouriting and following go through UserManager, which asks for
 * a login first through the ILoginResult handler classes when no user is known. Favourite and
 * follow requests pass codes 0 and 2 to UserOperate, and those codes come back in OnOperateResult
 * or OnOperateFail, which close the loading dialog and show a toast.
 */
package com.t0750.dd.activities.activitiesPage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.t0750.dd.activities.Template;
import com.t0750.dd.activities.payPage.Start;
import com.t0750.dd.activities.shopPage.ShopBaseDetail;
import com.t0750.dd.activities.shopPage.ShopPhotoActivity;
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

public class ActiveDetailActivity extends FinalActivity implements
		View.OnClickListener, IUserOperate {

	/**
	 * Runs once a login started by the favourite button in onClick completes, and sends the event
	 * favourite request tagged with code 0. loginFail does nothing, so a failed login simply drops
	 * the tap.
	 */
	class AddFavHandler implements ILoginResult {
		@Override
		public void loginComplete(int code) {
			// activeInfo is set here because onClick only starts a login after both models are
			// loaded.
			String link = "http://api.example/api.php?c=user&a=eventFavAdd&id=" + activeInfo.getId();

			UserManager.Ins.UserOperate(ActiveDetailActivity.this, link, 0);

			// The dialog is shown after the request is queued, and is closed by OnOperateResult or
			// OnOperateFail.
			loading.show();
		}

		@Override
		public void loginFail(int code) {

		}
	}

	/**
	 * Completes a follow-shop tap after login, sending the follow request tagged with code 2,
	 * which OnOperateResult handles in its second branch.
	 */
	class AddFavShopHandler implements ILoginResult {
		@Override
		public void loginComplete(int code) {
			String link = "http://api.example/api.php?c=user&a=followAdd&id=" + shopDetail.getId();
			UserManager.Ins.UserOperate(ActiveDetailActivity.this, link, 2);

			loading.show();
		}

		@Override
		public void loginFail(int code) {

		}

	}

	/**
	 * Resumes the pay flow after a login started from the goPay button, so the user lands on the
	 * pay page without tapping again.
	 */
	class GotoPayHandler implements ILoginResult {

		@Override
		public void loginComplete(int code) {
			startPay();
		}

		@Override
		public void loginFail(int code) {

		}

	}

	/**
	 * StatService pause and resume calls are paired across the lifecycle so the statistics library
	 * can time each visit to this screen.
	 */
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

	@ViewInject(id = R.id.activityTitle)
	private TextView actTitle;

	@ViewInject(id = R.id.activityMinute)
	private View actMinute;

	@ViewInject(id = R.id.activityCoupon)
	private View actCoupon;

	@ViewInject(id = R.id.activityDiscount)
	private View actDiscount;

	@ViewInject(id = R.id.activityImage)
	private ImageView actImage;

	@ViewInject(id = R.id.activityNotice)
	private TextView actNotice;

	@ViewInject(id = R.id.activitySale)
	private TextView actSale;

	@ViewInject(id = R.id.activityMinCost)
	private TextView actMinCost;

	@ViewInject(id = R.id.activityFree)
	private View actFree;

	@ViewInject(id = R.id.activityUsingTime)
	private TextView actUseTime;

	@ViewInject(id = R.id.activityEndDate)
	private TextView actEndDate;

	@ViewInject(id = R.id.shopName)
	private TextView actShopName;

	@ViewInject(id = R.id.shopAddress)
	private TextView actShopAddress;

	@ViewInject(id = R.id.shopImage)
	private ImageView actShopImg;

	@ViewInject(id = R.id.shopVisitor)
	private TextView shopVisit;

	@ViewInject(id = R.id.shopFans)
	private TextView shopFan;

	@ViewInject(id = R.id.shopNotice)
	private TextView shopNotice;

	@ViewInject(id = R.id.activitySaleText)
	private TextView activitySaleText;

	/**
	 * Lists the shop's other events. It gets an adapter and click listener only when the reply's
	 * event_list has entries.
	 */
	@ViewInject(id = R.id.shopOtherActivitiesList)
	private ExpandedGridView gView;

	@ViewInject(click = "onClick", id = R.id.addFavour)
	private Button addFav;

	@ViewInject(click = "onClick", id = R.id.goShop)
	private RelativeLayout gotoShop;

	@ViewInject(click = "onClick", id = R.id.addFans)
	private RelativeLayout addFan;

	private ShopDetailActivityItem[] actives;

	/**
	 * Built from data.supplier in the detail request callback. It stays null until then, which is
	 * what onClick checks.
	 */
	private ShopDetailModel shopDetail;

	/**
	 * Built from data.event in the same callback as shopDetail.
	 */
	private ActiveModel activeInfo;

	@ViewInject(click = "onClick", id = R.id.phoneCall)
	private ImageView actPhone;

	private LoadingDialog loading;

	@ViewInject(click = "onClick", id = R.id.share)
	private ImageView actShare;

	/**
	 * Built in setHeader. Its postButton also acts as a share button in onClick.
	 */
	HeaderOptions headerOptions = new HeaderOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws when
		// the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activities_detail);

		init();
	}

	private void init() {
		// The header is built first so that headerOptions.postButton exists before any click can
		// reach onClick.
		setHeader();

		loading = new LoadingDialog(this);
		Intent intent = getIntent();
		// goPay is not view-injected, so its listener is set by hand, and onClick matches it by
		// looking the view up again.
		findViewById(R.id.goPay).setOnClickListener(this);

		// Callers pass the id as a string extra, for example the grid below puts "" +
		// item.getId().
		String link = "http://api.example/api.php?c=user&a=eventDetail&id=" + intent.getStringExtra("id");

		loading.show();

		FinalHttp http = new FinalHttp();
		http.get(link, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// The dialog was shown just before the request, so each callback dismisses it only
				// if it is still up.
				if (loading.isShowing()) {
					loading.dismiss();
				}
				super.onSuccess(t);

				JSONObject info, obj;
				JSONArray eventList;
				try {
					// The reply is expected as
					// {"data":{"event":{…},"supplier":{…,"event_list":[…]}}}. Any missing key
					// throws JSONException, which jumps to the retry toast and leaves the
					// remaining views unfilled.
					info = new JSONObject(t).getJSONObject("data");
					activeInfo = new ActiveModel(info.getJSONObject("event"));
					shopDetail = new ShopDetailModel(info.getJSONObject(
							"supplier"));
					eventList = info.getJSONObject("supplier").getJSONArray(
							"event_list");

					ArrayList<ShopDetailActivityItem> otherEvents = new ArrayList<ShopDetailActivityItem>();

					for (int i = 0; i < eventList.length(); i++) {
						obj = eventList.getJSONObject(i);
						otherEvents.add(new ShopDetailActivityItem(obj));
					}

					activitySaleText.setText(activeInfo.getDiscount_text());
					actTitle.setText(activeInfo.getActiveName());
					Template.Ins.displayImage(actImage, activeInfo.getImg());
					actUseTime.setText(activeInfo.getBegin_time() + "-"
							+ activeInfo.getEnd_time());
					actEndDate.setText(activeInfo.getEnd_date());

					actShopAddress.setText(shopDetail.getAddress());
					actShopName.setText(shopDetail.getName());
					Template.Ins.displayImage(actShopImg, shopDetail.getImg());

					// An empty shop notice is replaced by the no_notice string.
					if (shopDetail.getNotice().length() == 0) {
						shopNotice.setText(getString(R.string.no_notice));
					} else {
						shopNotice.setText(shopDetail.getNotice());
					}

					// Each feature badge shows only when its flag is exactly 1. Any other value
					// hides it with GONE, so it takes no space.
					if (shopDetail.getHasFree() == 1) {
						actFree.setVisibility(View.VISIBLE);
					} else {
						actFree.setVisibility(View.GONE);
					}

					if (shopDetail.getHasCoupon() == 1) {
						actCoupon.setVisibility(View.VISIBLE);
					} else {
						actCoupon.setVisibility(View.GONE);
					}

					if (shopDetail.getHasDiscount() == 1) {
						actDiscount.setVisibility(View.VISIBLE);
					} else {
						actDiscount.setVisibility(View.GONE);
					}

					if (shopDetail.getHasMinute() == 1) {
						actMinute.setVisibility(View.VISIBLE);
					} else {
						actMinute.setVisibility(View.GONE);
					}

					shopFan.setText(shopDetail.getFollowCount());
					shopVisit.setText(shopDetail.getAccessCount());

					// Both "0" and "0.00" count as no minimum and show the no_money_min text. A
					// value such as "30" shows as "30" followed by the moneyEx string.
					if (!activeInfo.getMin_price().equalsIgnoreCase("0")
							&& !activeInfo.getMin_price().equals("0.00")) {
						actMinCost.setText(activeInfo.getMin_price()
								+ getString(R.string.moneyEx));
					} else {
						actMinCost.setText(getString(R.string.no_money_min));
					}

					// The event type picks the sale text. "1" shows the discount, with partTip
					// inserted when is_part_discount is "1". "3" shows fullFree, and "5" shows
					// fullMinute with the amount. Any other type leaves actSale as it was.
					if (activeInfo.getEventType().equals("1")) {
						if (activeInfo.getIs_part_discount().equals("1")) {
							actSale.setText(getString(R.string.fullTip)
									+ getString(R.string.partTip)
									+ activeInfo.getDiscount()
									+ getString(R.string.zhe));
						} else {
							actSale.setText(getString(R.string.fullTip)
									+ activeInfo.getDiscount()
									+ getString(R.string.zhe));
						}
					} else if (activeInfo.getEventType().equals("3")) {
						actSale.setText(getString(R.string.fullFree));
					} else if (activeInfo.getEventType().equals("5")) {
						actSale.setText(getString(R.string.fullMinute)
								+ activeInfo.getDiscount()
								+ getString(R.string.money));
					}

					actNotice.setText(activeInfo.getDesc());

					// With an empty list the grid keeps no adapter, so nothing shows there.
					if (otherEvents.size() > 0) {
						ShopDetailActivityAdapter activitiesAdapter = new ShopDetailActivityAdapter(
								ActiveDetailActivity.this, otherEvents);
						gView.setAdapter(activitiesAdapter);
						gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The item is read back from the grid's adapter, so the position
								// maps to the list handed to ShopDetailActivityAdapter.
								ShopDetailActivityItem item = (ShopDetailActivityItem) parent
										.getAdapter().getItem(position);

								// type "4" entries are coupons and open the coupon page
								if (item.getEventType().equals("4")) {
									Intent intent = new Intent(
											ActiveDetailActivity.this,
											CouponDetail.class);
									intent.putExtra("id", "" + item.getId());
									startActivity(intent);
								} else {
									// Any other entry opens a new instance of this same screen on
									// top of this one, so back returns here.
									Intent intent = new Intent(
											ActiveDetailActivity.this,
											ActiveDetailActivity.class);
									intent.putExtra("id", "" + item.getId());
									startActivity(intent);
								}
							}

						});
					}

					// The image opens the photo viewer only after a successful load, because the
					// listener is attached here rather than by injection.
					actImage.setOnClickListener(ActiveDetailActivity.this);
					actImage.requestFocus();

				} catch (JSONException e) {
					Toast.makeText(ActiveDetailActivity.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				if (loading.isShowing()) {
					loading.dismiss();
				}
			}

		});
	}

	private void setHeader() {
		// The header's share button is relabelled and routed to onClick, where it is treated the
		// same as the share icon.
		headerOptions.headerBuild(ActiveDetailActivity.this, R.id.header,
				5);
		headerOptions.postButton.setText(getString(R.string.share));
		headerOptions.postButton.setOnClickListener(this);
		headerOptions.setPageTitle(getString(R.string.activityContent));
	}

	/** Opens the pay page for this event, signed in or just after signing in. */
	private void startPay() {
		Intent intent = new Intent(this, Start.class);
		intent.putExtra("event_id", activeInfo.getId());
		intent.putExtra("is_part_discount",
				activeInfo.getIs_part_discount());
		intent.putExtra("supplierId", shopDetail.getId());
		intent.putExtra("supplierName", shopDetail.getName());
		intent.putExtra("activeName", activeInfo.getActiveName());
		intent.putExtra("activeType", activeInfo.getEventType());
		intent.putExtra("activeDiscount", activeInfo.getDiscount());
		intent.putExtra("activeNotice", activeInfo.getDesc());
		// Any price that parses to zero is sent as an empty string. For example, "0.00" parses to
		// 0.0 and is sent as "", while "25.5" is passed through unchanged.
		if(activeInfo.getMin_price() != null
				&& Float.parseFloat(activeInfo.getMin_price()) == 0){
			intent.putExtra("minPrice", "");
		}else {
			intent.putExtra("minPrice", activeInfo.getMin_price());
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Nothing runs until the detail request has filled both models.
		if (activeInfo == null || shopDetail == null) {
			return;
		}
		if (v == findViewById(R.id.goPay)) {
			// A login is started only when the user is both not logged in and has no stored user.
			// Either signal alone is treated as signed in.
			if ((!UserManager.Ins.isLogin()) && UserManager.Ins.getUser() == null) {
				UserManager.Ins.Login(new GotoPayHandler());
			} else {
				startPay();
			}
		} else if (v == addFav) {
			// The signed-in path sends the same favourite request as AddFavHandler, with code 0,
			// but shows no loading dialog.
			if ((!UserManager.Ins.isLogin()) && UserManager.Ins.getUser() == null) {
				UserManager.Ins.Login(new AddFavHandler());
			} else {
				String link = "http://api.example/api.php?c=user&a=eventFavAdd&id=" + activeInfo.getId();

				UserManager.Ins.UserOperate(this, link, 0);
			}
		} else if (v == gotoShop) {
			Intent intent = new Intent(this, ShopBaseDetail.class);
			intent.putExtra("id", shopDetail.getId());
			startActivity(intent);
		} else if (v == addFan) {
			try {
				// Following checks only for a stored user object, not isLogin.
				if (UserManager.Ins.getUser() == null) {
					UserManager.Ins.Login(new AddFavShopHandler());
				} else {
					// The dialog is shown with a "handling" message before the follow request, and
					// OnOperateResult or OnOperateFail closes it.
					loading.show();
					loading.setText(getString(R.string.dialog_tip_handle));

					String link = "http://api.example/api.php?c=user&a=followAdd&id=" + shopDetail.getId();

					UserManager.Ins.UserOperate(this, link, 2);
				}
			} catch (Exception e) {

			}

		} else if (v == actImage) {
			if (activeInfo != null && activeInfo.getImg() != null) {
				if (activeInfo.getImg().contains("http://")) {
					Intent intent = new Intent(this, ShopPhotoActivity.class);
					intent.putExtra("fromdetail", true);
					ArrayList<String> images = new ArrayList<String>();
					images.add(activeInfo.getImg());
					intent.putStringArrayListExtra("data", images);
					startActivity(intent);
				}
			}
		} else if (v == actPhone) {
			// The number must be longer than seven characters. For example, "12345678" is dialled,
			// while "1234567" shows the empty-number toast. ACTION_CALL dials directly and needs
			// the CALL_PHONE permission.
			if (shopDetail.getTel() != null && shopDetail.getTel().length() > 7) {
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + shopDetail.getTel()));
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.shop_tel_empty), Toast.LENGTH_SHORT).show();
			}
		} else if (v == actShare || v == headerOptions.postButton) {
			// The share title and text both read "[shop name]event name". The event image is used
			// when it is an http address, otherwise a fixed icon. The link is built from the event
			// id.
			final OnekeyShare share = new OnekeyShare();
			share.setTitle("[" + shopDetail.getName() + "]"
					+ activeInfo.getActiveName());
			share.setText("[" + shopDetail.getName() + "]"
					+ activeInfo.getActiveName());
			if (activeInfo.getImg() != null
					&& activeInfo.getImg().contains("http://")) {
				share.setImageUrl(activeInfo.getImg());
			} else {
				share.setImageUrl("http://share.example/uploads/ic_launcher.png");
			}

			share.setUrl("http://share.example/Html/Event/Event-"
					+ activeInfo.getId() + ".html");

			share.show(this);
		}

	}

	@Override
	public void OnOperateResult(JSONObject result, int code) {
		if (loading.isShowing()) {
			loading.dismiss();
		}

		if (code == 0) {
			try {
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
				result.getInt("status");
			} catch (JSONException e) {

			}
		} else if (code == 2) {
			try {
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
				result.getInt("status");
			} catch (JSONException e) {

			}
		}
	}

	@Override
	public void OnOperateFail(int code) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		Toast.makeText(this, getString(R.string.error_retry),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnOperateResult(File f) {

	}
}
