/*
 * Lets the user pick one of two provinces, shows the pick in two indicator images and saves it to
 * the UserModel singleton when confirmed. initData seeds the images and currentArea from the
 * stored area code. Tapping a row changes only the images and currentArea. Nothing is stored until
 * btn_ok writes the code and name and calls save().
 */
package com.zendatix.cpic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.UserModel;

public class ChooseAreaActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = ChooseAreaActivity.class.getSimpleName();
	
	// UI object
	private RelativeLayout r_jilin, r_heilongjiang;
	private ImageView image_jilin, image_heilongjiang; 
	private Button btn_ok;
	private ImageButton btn_back;
	
	// Data object
	private int currentArea = 0;  // store the current selected area
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		
		// Views must be bound first, because initData writes to image_jilin and
		// image_heilongjiang.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* *****************************************************
	 *             	     initialization
	 ******************************************************/
	private void initView() {
		r_jilin = (RelativeLayout) findViewById(R.id.r_jilin);
		r_jilin.setOnClickListener(this);
		r_heilongjiang = (RelativeLayout) findViewById(R.id.r_heilongjiang);
		r_heilongjiang.setOnClickListener(this);
		image_jilin = (ImageView) findViewById(R.id.image_jilin);
		image_heilongjiang = (ImageView) findViewById(R.id.image_heilongjiang);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		// The stored code is read once per creation. Code 0 maps to Heilongjiang and 1 to Jilin,
		// the same values onClick saves.
		int code = UserModel.getInstance().getAreaCode();
		switch (code) {
		case 0:
			// 黑龙江
			image_jilin.setImageResource(R.drawable.area_normal);
			image_heilongjiang.setImageResource(R.drawable.area_press);
			break;
		case 1:
			// 吉林
			image_jilin.setImageResource(R.drawable.area_press);
			image_heilongjiang.setImageResource(R.drawable.area_normal);
			currentArea = 1;
			break;
		// For any other stored code, both images show as unselected while currentArea keeps its
		// initial 0. Confirming without tapping a row therefore saves code 0 with the Heilongjiang
		// name.
		default:
			// error occurs, show nothing
			image_jilin.setImageResource(R.drawable.area_normal);
			image_heilongjiang.setImageResource(R.drawable.area_normal);
			break;
		}
	}

	/* *****************************************************
	 *             UI events processing
	 ******************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_jilin:
			image_jilin.setImageResource(R.drawable.area_press);
			image_heilongjiang.setImageResource(R.drawable.area_normal);
			currentArea = 1;
			break;
		case R.id.r_heilongjiang:
			image_jilin.setImageResource(R.drawable.area_normal);
			image_heilongjiang.setImageResource(R.drawable.area_press);
			currentArea = 0;
			break;
		case R.id.btn_ok:
			UserModel.getInstance().setAreaCode(currentArea);
			// The name is derived from the same currentArea, so code 0 pairs with 黑龙江 and code 1
			// with 吉林. Both are set before save() so the stored pair stays consistent.
			UserModel.getInstance().setAreaName(currentArea==0?"黑龙江":"吉林");
			UserModel.getInstance().save();
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * With the system back key ignored, the screen closes only through btn_back or after btn_ok
	 * saves.
	 */
	@Override
	public void onBackPressed() {
		// back key is disabled on this page
	}
}
