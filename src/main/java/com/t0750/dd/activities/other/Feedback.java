/*
 * Shows the feedback page: a window with no title bar whose layout holds only a header, with the
 * header's title set to the feedback string.
 */
package com.t0750.dd.activities.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.t0750.dd.R;
import com.t0750.dd.interfaces.HeaderOptions;

/**
 * The feedback page opened from the settings screen: a titled header only.
 */
public class Feedback extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other2);
		init();
	}
	
	private void init() {
		HeaderOptions headerOptions = new HeaderOptions();
		// pageTitle is read only after headerBuild has run on this header.
		headerOptions.headerBuild(this, R.id.header, 1);
		headerOptions.pageTitle.setText(getString(R.string.feedback));
	}
	
}
