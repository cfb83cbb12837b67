/*
 * Shows the receipt for a paid order. onCreate reads orderId from the intent, binds the header and
 * order views, then requests the order's payment details from the server. OnOperateResult fills
 * the views from an OrderModel built from the data object. The server's info message is toasted
 * for every parsed reply, and a JSON error or a failed request shows the paysuccess_error toast
 * instead.
 */
package com.t0750.dd.activities.payPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.model.OrderModel;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends Activity implements View.OnClickListener,IUserOperate{
	
	private TextView orderSn;
	private TextView supplierName;
	private TextView createTime;
	private TextView oriMoney;
	private TextView discountMoney;
	private TextView totalMoney;
	private TextView couponSale;
	private LinearLayout couponPanel;
	
	/**
	 * Comes from the orderId extra that Choose sets before starting this screen.
	 */
	private String orderId;
	
	private LoadingDialog loading;
	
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);
		
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		
		loading = new LoadingDialog(this);
		
		init();
	}
	
	private void init() {
		setHeader();
		//发起请求
		String link = "http://api.shop.example/api.php?c=user&a=orderPaySuccess&id=" + orderId;
		// Uses request code 0; the reply arrives on OnOperateResult or OnOperateFail.
		UserManager.Ins.UserOperate(this, link, 0);
	}
	
	private void setHeader() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.setPageTitle(getString(R.string.payResult));
		headerOptions.getHeader(true).setBackgroundResource(R.color.white);
		headerOptions.pageTitle.setTextColor(getResources().getColorStateList(R.color.appBlack));
		headerOptions.yLine.setBackgroundResource(R.color.lightestBlack);
		headerOptions.goBack.setImageResource(R.mipmap.go_back_style);
		headerOptions.goBack.setBackgroundResource(R.drawable.nav_touch);
		
		// Bound here inside setHeader so the views exist before init sends the request whose
		// callback writes to them.
		orderSn = (TextView) findViewById(R.id.orderID);
		supplierName = (TextView) findViewById(R.id.orderName);
		createTime = (TextView) findViewById(R.id.orderTime);
		oriMoney = (TextView) findViewById(R.id.orderTotalMoney);
		discountMoney = (TextView) findViewById(R.id.orderSale);
		totalMoney = (TextView) findViewById(R.id.orderFinalMoney);
		
		couponSale = (TextView) findViewById(R.id.couponSale);
		couponPanel = (LinearLayout) findViewById(R.id.couponPanel);
		
		findViewById(R.id.checkMyPayedList).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Closes only this screen; when Choose opens it, Choose has already finished
				// itself, so the user goes back past the payment step.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void OnOperateResult(JSONObject result, int code) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		try {
			// Shown before the status check, so the message appears both on success and on a
			// non-positive status.
			Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
			if (result.getInt("status") > 0) {
				
				OrderModel order = new OrderModel(result.getJSONObject("data"));
				
				orderSn.setText(order.getSn());
				supplierName.setText(order.getEventName());
				createTime.setText(order.getUpdateTime());
				
				// Each amount is printed as the model returns it, followed by the money string
				// resource.
				oriMoney.setText(order.getOriMoney()+getString(R.string.money));
				discountMoney.setText(order.getDiscountMoney()+getString(R.string.money));
				totalMoney.setText(order.getTotalMoney()+getString(R.string.money));
				
				// Hidden first with INVISIBLE, which keeps its layout space. It becomes visible
				// only when a coupon amount exists and parses above zero. For example, "5.00"
				// shows the panel with 5.00 followed by the coupon_money_use text, while "0" or
				// null leaves it hidden.
				couponPanel.setVisibility(View.INVISIBLE);
				if (order.getCouponMoney()!=null && Float.parseFloat(order.getCouponMoney()) > 0) {
					couponPanel.setVisibility(View.VISIBLE);
					couponSale.setText(order.getCouponMoney()+getString(R.string.coupon_money_use));
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this, getString(R.string.paysuccess_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnOperateFail(int code) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		Toast.makeText(this, getString(R.string.paysuccess_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnOperateResult(File f) {}

}
