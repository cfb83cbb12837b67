/*
 * Shows an about screen with no window title, reusing the shared header but hiding its title and
 * divider line.
 */
package com.t0750.dd.activities.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;

public class AboutUs extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
				init();
	}
	
	/**
	 * The header is built into R.id.header first, and only then are its title and divider hidden
	 * and its background set to the noColor resource.
	 */
	private void init() {
		HeaderOptions headerOptions = new HeaderOptions();
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.pageTitle.setVisibility(View.GONE);
		headerOptions.yLine.setVisibility(View.GONE);
		headerOptions.getHeader(true).setBackgroundResource(R.color.noColor);
	}
	
}
