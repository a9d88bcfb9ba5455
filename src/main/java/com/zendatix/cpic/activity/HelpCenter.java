/*
 * Shows the static help-centre layout and finishes itself in onStop, so leaving the screen never
 * keeps it on the back stack.
 */
package com.zendatix.cpic.activity;

import android.os.Bundle;

import com.zendatix.cpic.R;

public class HelpCenter extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpecenter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	
}
