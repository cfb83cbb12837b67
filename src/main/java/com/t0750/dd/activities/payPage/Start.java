/*
 * Collects the amount to pay for a supplier's activity, asks the server for a total, lets the user
 * pick a coupon, submits the order, then polls until the supplier accepts it before paying
 * directly or opening a payment chooser. Every server call goes through
 * UserManager.Ins.UserOperate with an integer key, and OnOperateResult branches on that same key:
 * 0 recalculates the total, 1 submits, 2 lists coupons, 3 checks supplier status and 4 pays a free
 * or zero order. Intent extras read in init fix the event and discount mode for the page's life,
 * while coupon_id changes when a coupon is picked or cleared, each time followed by a
 * recalculation. The loading dialog is shown after requests 0, 1 and 2 and dismissed at the start
 * of every result or failure callback.
 */
package com.t0750.dd.activities.payPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.adapter.CouponChooseAdapter;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.CouponChooseItem;
import com.t0750.dd.util.EditTextHideUtil;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Start extends Activity implements android.view.View.OnClickListener, IUserOperate {
	private RelativeLayout active_name_panel;
	private TextView activeNotice;
	private TextView payMoney;
	private TextView discountMoney;
	private TextView paySale;
	private Button postMoney;
	private ViewGroup useCoupon;
	private EditText editAvail;
	private EditText editUnavail;
	private RelativeLayout unavail_panel;
	private RelativeLayout avail_panel;
	private RelativeLayout tipPay;
	private RelativeLayout needPay;
	private LinearLayout freePay;

	private View arrowRight;
	private TextView couponName;

	/**
	 * Holds the data object of a cartTotal reply as strings. The constructor reads seven keys in
	 * order and, because the catch swallows the exception, stops at the first missing key, leaving
	 * that field and all later ones null. Only the getters for un_discount_money, avl_money,
	 * discount_money and total_money are read in this file.
	 */
	class TotalResult {
		private String avl_money;
		private String discount_money;
		private String un_discount_money;
		private String coupon_id;
		private String coupon_name;
		private String coupon_money;
		private String total_money;

		public TotalResult(JSONObject j) {
			try {
				this.avl_money = j.getString("avl_money");
				this.discount_money = j.getString("discount_money");
				this.un_discount_money = j.getString("un_discount_money");
				this.coupon_id = j.getString("coupon_id");
				this.coupon_name = j.getString("coupon_name");
				this.coupon_money = j.getString("coupon_money");
				this.total_money = j.getString("total_money");
			} catch (JSONException e) {

			}
		}

		public String getAvl_money() {
			return avl_money;
		}

		public void setAvl_money(String avl_money) {
			this.avl_money = avl_money;
		}

		public String getDiscount_money() {
			return discount_money;
		}

		public void setDiscount_money(String discount_money) {
			this.discount_money = discount_money;
		}

		public String getUn_discount_money() {
			return un_discount_money;
		}

		public void setUn_discount_money(String un_discount_money) {
			this.un_discount_money = un_discount_money;
		}

		public String getCoupon_id() {
			return coupon_id;
		}

		public void setCoupon_id(String coupon_id) {
			this.coupon_id = coupon_id;
		}

		public String getCoupon_name() {
			return coupon_name;
		}

		public void setCoupon_name(String coupon_name) {
			this.coupon_name = coupon_name;
		}

		public String getCoupon_money() {
			return coupon_money;
		}

		public void setCoupon_money(String coupon_money) {
			this.coupon_money = coupon_money;
		}

		public String getTotal_money() {
			return total_money;
		}

		public void setTotal_money(String total_money) {
			this.total_money = total_money;
		}

	}

	private LinearLayout payTip;

	/**
	 * A value of "0" hides the un-discounted amount panel, and only "1" makes requests send
	 * un_discount_money.
	 */
	private String is_part_discount;
	private String event_id;
	private String event_type;
	private String event_discount;
	private String event_name;
	private String orderId;
	private String pay_result;
	private String coupon_id;

	/**
	 * Built once, on the first accepted submission, and reused for every poll. It reads orderId
	 * when it runs, so a later submission polls the newer order.
	 */
	private Runnable checkStatus;
	private TextView minPrice;
	private LoadingDialog loading;
	/**
	 * Latest cartTotal data, replaced on each successful recalculation.
	 */
	private TotalResult totalResult;

	@Override
	protected void onPause() {
		super.onPause();
		// StatService pause and resume calls are paired so the statistics library can time this
		// page.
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
		// requestFeature has to come before setContentView, otherwise Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_start);
		editAvail = (EditText) findViewById(R.id.payMoneyShouldPay);
		editUnavail = (EditText) findViewById(R.id.payNotInclude);
		active_name_panel = (RelativeLayout) findViewById(R.id.activeNamePanel);
		unavail_panel = (RelativeLayout) findViewById(R.id.unavailPanel);
		avail_panel = (RelativeLayout) findViewById(R.id.availPanel);
		postMoney = (Button) findViewById(R.id.postMoney);
		payMoney = (TextView) findViewById(R.id.payTotalMoney);
		discountMoney = (TextView) findViewById(R.id.paySaleMoney);
		useCoupon = (ViewGroup) findViewById(R.id.useCoupon);
		activeNotice = (TextView) findViewById(R.id.activityAttention);
		couponName = (TextView) findViewById(R.id.couponName);
		paySale = (TextView) findViewById(R.id.paySale);

		minPrice = (TextView) findViewById(R.id.minPrice);

		payTip = (LinearLayout) findViewById(R.id.payTip);
		arrowRight = findViewById(R.id.arrowRight);
		tipPay = (RelativeLayout) findViewById(R.id.tipPay);
		needPay = (RelativeLayout) findViewById(R.id.needPay);
		freePay = (LinearLayout) findViewById(R.id.freeSale);
		arrowRight.setOnClickListener(this);
		postMoney.setOnClickListener(this);

		loading = new LoadingDialog(this);
		// 设置焦点变换时操作
		editAvail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					refreshOrder();
				}
			}
		});

		editUnavail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					refreshOrder();
				}
			}
		});

		payTip.setOnClickListener(this);

		// init runs only after every view is looked up, because it sets their visibility and sends
		// the first refreshOrder.
		init();
	}

	private void init() {
		setHeader();

		Intent i = getIntent();
		is_part_discount = i.getStringExtra("is_part_discount");
		event_id = i.getStringExtra("event_id");
		event_type = i.getStringExtra("activeType");
		event_discount = i.getStringExtra("activeDiscount");
		event_name = i.getStringExtra("activeName");
		coupon_id = i.getStringExtra("couponId");

		// An absent minPrice extra hides the label, an empty one shows the no_money_min text, and
		// any other value is appended after the min_price and moneyEx strings.
		if (i.getStringExtra("minPrice") == null) {
			minPrice.setVisibility(View.GONE);
		} else if (i.getStringExtra("minPrice").equals("")) {
			minPrice.setText(getString(R.string.no_money_min));
		} else {
			minPrice.setText(getString(R.string.min_price) + getString(R.string.moneyEx) + i.getStringExtra("minPrice"));
		}

		activeNotice.setText(i.getStringExtra("activeNotice"));

		// Any value other than "0" shows the un-discounted panel and the help tip.
		if (is_part_discount.equals("0")) {
			unavail_panel.setVisibility(View.GONE);
			payTip.setVisibility(View.GONE);
		} else {
			unavail_panel.setVisibility(View.VISIBLE);
			payTip.setVisibility(View.VISIBLE);
		}

		// Without an event type there is no activity, so the name panel and the un-discounted
		// panel are hidden, overriding the visibility set just above.
		if (event_type == null) {
			active_name_panel.setVisibility(View.GONE);
			unavail_panel.setVisibility(View.GONE);
		} else {
			// event_discount is parsed as a float before printing, so an extra of "8" appears as
			// "8.0". Types 1, 4 and 5 only change the label, while type 3 hides all amount entry
			// and shows the free panel.
			if (event_type.equals("1")) {// 全场打折
				paySale.setText(getString(R.string.fullDiscount) + Float.parseFloat(event_discount) + getString(R.string.zhe));
			} else if (event_type.equals("3")) {// 免费
				freePay.setVisibility(View.VISIBLE);
				tipPay.setVisibility(View.GONE);
				needPay.setVisibility(View.GONE);
				useCoupon.setVisibility(View.GONE);
				unavail_panel.setVisibility(View.GONE);
				avail_panel.setVisibility(View.GONE);
				active_name_panel.setVisibility(View.GONE);
			} else if (event_type.equals("4")) {// 代金券
				paySale.setText(getString(R.string.fullCoupon) + Float.parseFloat(event_discount) + getString(R.string.money));
			} else if (event_type.equals("5")) {// 减免
				paySale.setText(getString(R.string.fullMinute) + Float.parseFloat(event_discount) + getString(R.string.money));
			}
		}

		// A coupon passed in the intent is fixed, so the chooser is hidden and every refreshOrder
		// sends that coupon_id.
		if (coupon_id != null) {
			useCoupon.setVisibility(View.GONE);
		}
		refreshOrder();

		// Coupon list request, sent with key 2. It follows the same supplier_id rule as
		// refreshOrder.
		useCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "https://shop.example/api.php?c=user&a=cartCouponList";
				AjaxParams param = new AjaxParams();
				if (event_id != null) {
					param.put("event_id", event_id);
				}
				if (coupon_id == null && event_id == null) {
					param.put("supplier_id", getIntent().getStringExtra("supplierId"));
				}
				UserManager.Ins.UserOperate(Start.this, url, 2, param);
				loading.show();
			}
		});

		// This listener replaces the one set on payTip in onCreate, so tapping the tip opens
		// WhatIsOtherPay.
		findViewById(R.id.payTip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Start.this, WhatIsOtherPay.class));
			}
		});
	}

	/**
	 * If both fields parse and the payable amount is less than the un-discounted part, a toast is
	 * shown and nothing is sent. For example, 50 against 80 stops here. If either field is empty
	 * or not a number, the parse throws, the check is skipped and the request still goes out.
	 */
	private void refreshOrder() {
		try {
			if (Float.parseFloat(editAvail.getText().toString()) < Float.parseFloat(editUnavail.getText().toString())) {
				Toast.makeText(this, getString(R.string.pay_money_must_more), Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {

		}

		String url = "https://shop.example/api.php?c=user&a=cartTotal";
		AjaxParams param = new AjaxParams();
		if (event_id != null) {
			param.put("event_id", event_id);
		}
		// An empty field is sent as "0", so avl_money is always present. un_discount_money is sent
		// only in part-discount mode.
		if (editAvail.getText().length() == 0) {
			param.put("avl_money", "0");
		} else {
			param.put("avl_money", editAvail.getText().toString());
		}
		if (is_part_discount.equals("1")) {
			if (editUnavail.getText().length() > 0) {
				param.put("un_discount_money", editUnavail.getText().toString());
			} else {
				param.put("un_discount_money", "0");
			}
		}
		if (coupon_id != null) {
			param.put("coupon_id", coupon_id);
		}
		// supplier_id identifies the shop only when neither an event nor a coupon does.
		if (coupon_id == null && event_id == null) {
			param.put("supplier_id", getIntent().getStringExtra("supplierId"));
		}
		UserManager.Ins.UserOperate(this, url, 0, param);
		loading.show();
	}

	/**
	 * 设置头部信息
	 */
	private void setHeader() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.setPageTitle(getIntent().getStringExtra("supplierName") + getString(R.string.activityPost));
		headerOptions.getHeader(true).setBackgroundResource(R.color.white);
		headerOptions.pageTitle.setTextColor(getResources().getColorStateList(R.color.appBlack));
		headerOptions.yLine.setBackgroundResource(R.color.lightestBlack);
		headerOptions.goBack.setImageResource(R.mipmap.go_back_style);
		headerOptions.goBack.setBackgroundResource(R.drawable.nav_touch);
	}

	@Override
	public void onClick(final View v) {
		// For a non-free event, submission sends the same parameters as refreshOrder under key 1.
		// The button stays enabled until the server returns an order id.
		if (v == postMoney) {
			String url = "https://shop.example/api.php?c=user&a=cartDone";
			AjaxParams param = new AjaxParams();
			// Event type "3" is free. Only event_id and a zero amount are sent, and the button
			// stays disabled until the status poll, or a refused or failed order, re-enables it.
			if (event_type == null || !event_type.equalsIgnoreCase("3")) {
				if (event_id != null) {
					param.put("event_id", event_id);
				}
				if (editAvail.getText().length() == 0) {
					param.put("avl_money", "0");
				} else {
					param.put("avl_money", editAvail.getText().toString());
				}
				if (is_part_discount.equals("1")) {
					if (editUnavail.getText().length() > 0) {
						param.put("un_discount_money", editUnavail.getText().toString());
					} else {
						param.put("un_discount_money", "0");
					}
				}
				if (coupon_id != null) {
					param.put("coupon_id", coupon_id);
				}
				if (coupon_id == null && event_id == null) {
					param.put("supplier_id", getIntent().getStringExtra("supplierId"));
				}
			} else {
				if (event_id == null) {
					Toast.makeText(this, getString(R.string.choose_free_again), Toast.LENGTH_SHORT).show();
					return;
				}
				param.put("event_id", event_id);
				param.put("avl_money", "0");
				postMoney.setText(getString(R.string.wait_for_check));
				postMoney.setEnabled(false);
			}
			UserManager.Ins.UserOperate(this, url, 1, param);
			loading.show();
		} else if (v == payTip) {

		} else if (v == arrowRight) {
			couponName.setText(getString(R.string.payUseCoupon));
			coupon_id = null;
			refreshOrder();
		}

	}

	@Override
	public void OnOperateResult(JSONObject object, int requestType) {
		if (loading.isShowing()) {
			loading.dismiss();
		}

		if (requestType == 0) {
			try {
				// On success, the server's amounts overwrite both fields, so the next request
				// sends what is displayed. A status of -2 shows the message and closes the page.
				// Any other non-positive status is ignored.
				if (object.getInt("status") > 0) {
					totalResult = new TotalResult(object.getJSONObject("data"));
					editUnavail.setText(totalResult.getUn_discount_money());
					editAvail.setText(totalResult.getAvl_money());
					discountMoney.setText(totalResult.getDiscount_money());
					payMoney.setText(totalResult.getTotal_money());
				} else if (object.getInt("status") == -2) {
					Toast.makeText(Template.Ins, object.getString("info"), Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {

			}
		} else if (requestType == 1) {
			try {
				if (object.getInt("status") > 0) {
					JSONObject order = object.getJSONObject("data");
					orderId = order.getString("order_id");
					// An empty order_id ends handling here, so the button is unchanged and no
					// polling starts.
					if (orderId == null || orderId.length() == 0) {
						return;
					}
					if (checkStatus == null) {
						checkStatus = new Runnable() {

							@Override
							public void run() {
								String url = "https://shop.example/api.php?c=user&a=orderSupplierStatus&id=" + orderId;
								UserManager.Ins.UserOperate(Start.this, url, 3);
							}
						};
					}
					// The button is locked while the supplier reviews the order, and the first
					// status poll (key 3) starts on a new thread.
					postMoney.setText(getString(R.string.wait_for_check));
					postMoney.setEnabled(false);
					new Thread(checkStatus).start();
				} else {
					postMoney.setEnabled(true);
					postMoney.setText(getString(R.string.payPost));
					Toast.makeText(this, object.getString("info"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {

			}
		} else if (requestType == 2) {
			try {
				if (object.getInt("status") > 0) {
					JSONArray couponList = object.getJSONArray("data");

					// The list views are rebuilt on every coupon reply. The hide control closes
					// the overlay without changing the coupon.
					final ViewGroup selectCouponLayout = (ViewGroup) findViewById(R.id.selectCouponLayout);

					selectCouponLayout.setVisibility(View.VISIBLE);

					findViewById(R.id.hideCouponLayout).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							selectCouponLayout.setVisibility(View.GONE);

						}
					});

					// Items are added to the list handed to the adapter after it is attached, and
					// notifyDataSetChanged then asks the ListView to redraw the rows.
					List<CouponChooseItem> couponListRaw = new ArrayList<CouponChooseItem>();
					final CouponChooseAdapter couponAdapterRaw = new CouponChooseAdapter(Start.this, couponListRaw);
					ListView couponRawListView = (ListView) findViewById(R.id.couponList);
					couponRawListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Picking a row stores its id as coupon_id, shows its event name,
							// closes the overlay and recalculates with that coupon.
							CouponChooseItem item = (CouponChooseItem) parent.getAdapter().getItem(position);
							// 选择优惠券后操作
							coupon_id = item.getId();
							couponName.setText(item.getEvent_name());
							selectCouponLayout.setVisibility(View.GONE);
							refreshOrder();
						}
					});
					couponRawListView.setAdapter(couponAdapterRaw);
					for (int i = 0; i < couponList.length(); i++) {
						couponListRaw.add(new CouponChooseItem(couponList.getJSONObject(i)));
					}
					couponAdapterRaw.notifyDataSetChanged();
					couponRawListView.invalidate();
				} else {
					// A refused coupon request also resets the submit button and shows the server
					// message.
					postMoney.setEnabled(true);
					postMoney.setText(getString(R.string.payPost));
					Toast.makeText(this, object.getString("info"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A missing or malformed data array shows the no-coupon toast.
				Toast.makeText(this, getString(R.string.no_coupon_use), Toast.LENGTH_SHORT).show();
			}

		} else if (requestType == 3) {
			try {
				// The order counts as accepted only when status is positive and
				// data.supplier_status is "1".
				if (object.getInt("status") > 0 && object.getJSONObject("data").getString("supplier_status").equalsIgnoreCase("1")) {
					postMoney.setText(getString(R.string.payPost));
					postMoney.setEnabled(true);
					// A free event, or a displayed total that parses to exactly zero, skips the
					// chooser and pays directly with key 4. For example, "0.00" parses to 0.0 and
					// pays, while "12.5" opens Choose with orderId and the total text.
					if ((event_type != null && event_type.equalsIgnoreCase("3")) || (payMoney.getText().length() > 0 && Float.parseFloat(payMoney.getText().toString()) == 0.0f)) {
						String url = "https://shop.example/api.php?c=user&a=orderPay&id=" + orderId;
						UserManager.Ins.UserOperate(this, url, 4);
					} else {
						Intent intent = new Intent(Start.this, Choose.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("money", payMoney.getText());
						startActivity(intent);
					}
				} else {
					// The supplier has not accepted yet (supplier_status other than "1"), so poll
					// again after 2000 ms. Together with the retry in OnOperateFail, polling stops
					// on acceptance or once the page is closed.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing()) new Thread(checkStatus).start();
						}
					}, 2000);
				}
			} catch (JSONException e) {

			}
		} else if (requestType == 4) {
			try {
				// A status of 2 means payment finished at once, so Result opens with the orderId
				// and this page closes. Any other status only shows the server message.
				if (object.getInt("status") == 2) {// 支付立即成功,去结果页
					Intent i = new Intent(this, Result.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
					finish();
				} else {
					object.getInt("status");
					Toast.makeText(this, object.getString("info"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void OnOperateResult(File f) {

	}

	@Override
	public void OnOperateFail(int requestType) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		Toast.makeText(this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
		// Failed status polls retry after 2000 ms, the same as an unaccepted order, while the page
		// is open. A failed order submission re-enables the button.
		if (requestType == 3) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) new Thread(checkStatus).start();
				}
			}, 2000);
		} else if (requestType == 1) {
			postMoney.setEnabled(true);
			postMoney.setText(getString(R.string.payPost));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, if focus is in an EditText and the touch lands outside it, the
		// keyboard is hidden and both fields lose focus. Losing focus fires their listeners, which
		// recalculates the total.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
				// 隐藏键盘时，需要将按键上的光标取消
				EditTextHideUtil.editTextHide(this, editAvail);
				EditTextHideUtil.editTextHide(this, editUnavail);
				editAvail.clearFocus();
				editUnavail.clearFocus();
			}
		}
		// The event is always passed on, so taps still reach the views underneath.
		return super.dispatchTouchEvent(ev);

	}

	// 关闭软键盘的私有方法
	private void hideSoftInput(IBinder token) {
		// A null token, when no view is focused, hides nothing.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 判断当前点击的区域
	private boolean isShouldHideInput(View v, MotionEvent ev) {
		// Compares the touch point with the field's window bounds. For a field at left 40, top
		// 300, sized 600 by 90, a touch at (100,350) is inside and keeps the keyboard, while a
		// touch at (100,450) hides it. The strict comparisons count a touch exactly on an edge as
		// outside.
		if ((v != null) && (v instanceof EditText)) {
			// 获取view在当前activity的坐标
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// 软键盘之外的区域点击
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
