/*
 * Handles taps on three rows of the settings layout: about, update check and feed. All three share
 * one click handler, which either opens another screen or, for the update check, sends a GET
 * request. When the server reports a newer build, the handler asks the user whether to download it
 * through DownloadService. The loading dialog is shown for that request and dismissed in both the
 * success and the failure callback.
 */
package com.t0750.dd.activities.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;
import com.t0750.dd.service.DownloadService;
import com.t0750.dd.util.LoadingDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class Other extends Activity implements View.OnClickListener{

	private ViewGroup aboutUs;
	private ViewGroup checkUpdate;
	
	private TextView checkVersion;
	private TextView about;
	
	/**
	 * Created once in onCreate and reused for every update check.
	 */
	private LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other);
		
		loading = new LoadingDialog(this);
		
		init();
	}
	
	private void init() {
		setHeader();
		
		aboutUs = (ViewGroup) findViewById(R.id.aboutUs);
		checkUpdate = (ViewGroup) findViewById(R.id.checkUpdate);
		
		findViewById(R.id.feed).setOnClickListener(this);
		
		aboutUs.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
	}

	private void setHeader() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.pageTitle.setText(getString(R.string.otherSet));
	}
	
	/**
	 * Starts the given activity class from this screen with no extras.
	 */
	private void openPage(Class page) {
		startActivity(new Intent(Other.this,page));
	}

	@Override
	public void onClick(View v) {
		// Matches against the stored row views; any other clicked view, which here can only be the
		// feed row, falls through to Feedback.
		if (v == aboutUs) {
			openPage(AboutUs.class);
		}else if (v == checkUpdate) {//检测升级接口
			loading.show();
			loading.setText(getString(R.string.check_version_now));
			String link = "https://api.shop.example/api.php?c=user&a=checkUpdate&version=1.0";
			FinalHttp fh = new FinalHttp();
			fh.get(link, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					loading.dismiss();
					try {
						// A status above zero means the response carries a data object with desc
						// and url. For example, status 1 opens the update dialog, while status 0
						// shows the already-newest toast.
						if (new JSONObject(t).getInt("status") > 0) {
							
							// Final so the download button's listener can still read url when it
							// is tapped later.
							final JSONObject obj = (new JSONObject(t)).getJSONObject("data");
							AlertDialog.Builder builder = new AlertDialog.Builder(Other.this);
							builder.setTitle(getString(R.string.exit_app)).setMessage(obj.getString("desc"))
									.setCancelable(false).setPositiveButton(getString(R.string.cancel_exit),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											})
									.setNegativeButton(getString(R.string.update_now),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													
													//更新动作
													dialog.cancel();
													// DownloadService receives the url taken from data
													// and the app name as extras.
													Intent intent = new Intent(Other.this, DownloadService.class);
													try {
														intent.putExtra("url", obj.getString("url"));
													} catch (JSONException e) {
														
													}
													intent.putExtra("name", getString(R.string.appName));
													startService(intent);
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}else {
							Toast.makeText(Other.this, 
									getString(R.string.now_newest_version), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Dismissed before the toast so a failed request never leaves the loading
					// dialog on screen.
					loading.dismiss();
					Toast.makeText(Other.this, 
							getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			openPage(Feedback.class);
		}
	}
	
}
