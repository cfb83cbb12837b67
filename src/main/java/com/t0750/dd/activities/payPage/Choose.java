/*
 * Lets the user pay an order passed in through the orderId and money extras. Tapping the pay row
 * asks the server for a payment string through UserManager. On status 1, a worker thread hands
 * that string to the Alipay PayTask, stores the raw result in pay_result and signals the
 * main-thread handler. The handler then either opens Result or shows the returned message. Status
 * 2 skips payment and opens Result directly.
 */
package com.t0750.dd.activities.payPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.manager.IUserOperate;
import com.t0750.dd.manager.UserManager;
import com.t0750.dd.util.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Choose extends Activity implements View.OnClickListener,IUserOperate{
	
	private LoadingDialog loading;
	
	private TextView finalMoney;
	
	private RelativeLayout payAli;
	
	private String orderId;
	private String orderMoney;
	
	/**
	 * Written by the payment thread and read by the handler only after that thread posts its
	 * message.
	 */
	private String pay_result;
	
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
		setContentView(R.layout.pay_choose);
		
		finalMoney = (TextView) findViewById(R.id.finalMoney);
		
		payAli = (RelativeLayout) findViewById(R.id.alipayButton);
		
		loading = new LoadingDialog(this);
		
		init();
	}
	
	private void init() {
		setHeader();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		orderMoney = intent.getStringExtra("money");
		finalMoney.setText(orderMoney);
		
		payAli.setOnClickListener(this);
	}
	
	private void setHeader() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.setPageTitle(getString(R.string.payChoose));
		headerOptions.getHeader(true).setBackgroundResource(R.color.white);
		headerOptions.pageTitle.setTextColor(getResources().getColorStateList(R.color.appBlack));
		headerOptions.yLine.setBackgroundResource(R.color.lightestBlack);
		headerOptions.goBack.setImageResource(R.mipmap.go_back_style);
		headerOptions.goBack.setBackgroundResource(R.drawable.nav_touch);
	}

	@Override
	public void onClick(View v) {
		// Compares against the same view already held in payAli.
		if (v == findViewById(R.id.alipayButton)) {
			//处理支付请求
			loading.show();
			String link = "http://api.shop.example/api.php?c=user&a=orderPay&id="+orderId;
			// The server reply comes back through OnOperateResult or OnOperateFail on this
			// activity.
			UserManager.Ins.UserOperate(this, link, 2);
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A first part containing 9000 counts as success. Otherwise the second part is cut
				// from index 6 to one before its end, so a part like memo={abc} leaves abc. A null
				// result or a missing part lands in the catch and shows the retry toast.
				String[] resultParts = pay_result.split(";");
				if (resultParts[0].contains("9000")) {
					
					//跳转支付成功界面
					Intent intent = new Intent(Choose.this, Result.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					// Finishing here means Back from Result does not return to this payment
					// screen.
					finish();
				}else{
					String memo = resultParts[1].substring(6,resultParts[1].length()-1);
					Toast.makeText(Choose.this, memo, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(Choose.this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void OnOperateResult(JSONObject result,final int code) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		try {
			if (result.getInt("status") == 1) {
				final JSONObject f = result;
				// PayTask.pay blocks until the payment flow ends, so it runs off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							
							String payment_str = f.getJSONObject("data").getString("pay_str");
							PayTask alipay = new PayTask(Choose.this);
							pay_result = alipay.pay(payment_str);
							
							// A JSON error before this line sends no message, so no result is
							// shown.
							handler.sendEmptyMessage(0);
							
						} catch (JSONException e) {
							
						}
						
					}
					
				}).start();
			} else if(result.getInt("status") == 2){
				
				Intent intent = new Intent(Choose.this, Result.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				finish();
				
			}else{
				Toast.makeText(this, result.getString("info"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			
		}
		
	}

	@Override
	public void OnOperateFail(int code) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		Toast.makeText(this, getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnOperateResult(File f) {}
		
}
