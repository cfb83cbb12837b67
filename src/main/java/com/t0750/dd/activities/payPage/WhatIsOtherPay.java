/*
 * Shows a static help page under the shared header, with its title taken from whatIsOtherPayTitle.
 * Start opens it when its tip panel is tapped.
 */
package com.t0750.dd.activities.payPage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;

public class WhatIsOtherPay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.what_is_other_pay);
		init();
	}

	private void init() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.setPageTitle(this.getString(R.string.whatIsOtherPayTitle));

	}

}
