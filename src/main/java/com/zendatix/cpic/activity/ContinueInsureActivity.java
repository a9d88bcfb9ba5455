/*
 * Collects a renewal appointment (plate prefix and number, ID number, phone and province),
 * validates it and sends it as an encrypted InsuranceRenewalRequest. The two spinner listeners
 * keep carNum and cityName set to the selected entries of their string arrays. submitBooking reads
 * those fields together with the three text inputs when bt_continue is tapped. A response with
 * success true shows a dialog that closes the screen. Any other outcome shows an error alert and
 * leaves the form open for another try.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.InsuranceRenewalRequestMode;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.InsuranceRenewalRequest;
import com.zendatix.cpic.utilities.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 续保预约界面
 *
 */
public class ContinueInsureActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_left; //返回
	private TextView txt_title;  // 标题
	private Spinner cintinue_spinner1, cintinue_spinner2; //车牌照前缀，和 城市选择 的spinner
	private EditText et_continue_plate_number, et_continue_id_number, et_continue_phone_number; //车牌 号码 电话 的输入框
	private Button bt_continue; //提交预约
	/**
	 * Set only by the spinner listeners in initData and read by submitBooking, so submitting
	 * depends on both spinners having reported a selection.
	 */
	private String carNum, cityName;
	/**
	 * Reassigned from the current inputs on every submit and used only within submitBooking.
	 */
	private String platenumber, idnumber, phonenumber;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continue_insure);
		initView();
		initData();
	}
	
	private void initData() {
		cintinue_spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String [] cars = getResources().getStringArray(R.array.continueSpinner1);
				// The entry at the selected position becomes the plate prefix that submitBooking
				// puts in front of the typed plate number.
				carNum = cars[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// This uses the same position-based lookup into R.array.continueSpinner2. submitBooking()
		// compares the result against the two province names.
		cintinue_spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String [] cities = getResources().getStringArray(R.array.continueSpinner2);
				cityName = cities[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	private void initView() {
		ib_left = (ImageButton) findViewById(R.id.ib_left);
		ib_left.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("续保预约");
		cintinue_spinner1 = (Spinner) findViewById(R.id.cintinue_spinner1);
		et_continue_plate_number = (EditText) findViewById(R.id.et_continue_plate_number);
		et_continue_id_number = (EditText) findViewById(R.id.et_continue_id_number);
		et_continue_phone_number = (EditText) findViewById(R.id.et_continue_phone_number);
		cintinue_spinner2 = (Spinner) findViewById(R.id.cintinue_spinner2);
		bt_continue = (Button) findViewById(R.id.bt_continue);
		bt_continue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_continue: //点击续保预约提交
			submitBooking();
			break;
		case R.id.ib_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void submitBooking(){
		String s = null;
		// The prefix counts toward the length checked below. For example, a one-character prefix
		// needs exactly six typed characters to reach 7.
		platenumber =  carNum + et_continue_plate_number.getText().toString().trim();
		idnumber = et_continue_id_number.getText().toString().trim();
		phonenumber = et_continue_phone_number.getText().toString().trim();
		// 黑龙江 maps to 0 and 吉林 to 1001. Any other cityName leaves -1, and validation below does
		// not check it, so -1 would be sent.
		int cityCode = -1;
		if(cityName.equals("黑龙江")){
			cityCode = 0;
		}else if(cityName.equals("吉林")){
			cityCode = 1001;
		}
		
		// Checks run in order and only the first failure is shown. The plate must be 7 characters
		// including the prefix, the ID exactly 18 and the phone exactly 11, all measured after
		// trim().
		if( Helpers.isEmpty(platenumber) || platenumber.length() != 7 ){ //车牌号

			s = "请输入正确的车牌号码！";
			Helpers.errorAlert(this, "错误", s);
		}else if(Helpers.isEmpty(idnumber)){ //身份证号
		    s = "请输入正确的身份证件号码！";
		    Helpers.errorAlert(this, "错误", s);
		}else if( idnumber.length() != 18){//18位身份证号
			 s = "请输入正确的身份证件号码！";
			    Helpers.errorAlert(this, "错误", s);
		}else if(Helpers.isEmpty(phonenumber)){ //手机号
			s = "请输入正确的手机号码！";
		    Helpers.errorAlert(this, "错误", s);
		}else if(phonenumber.length() != 11){
			s = "请输入正确的手机号码！";
		    Helpers.errorAlert(this, "错误", s);
		    
		}else{
			InsuranceRenewalRequestMode model = new InsuranceRenewalRequestMode();
			model.setAppId(UserModel.getInstance().getmAppId());
			model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
			model.setCityCode(cityCode);       //城市编码
			model.setCarNum(platenumber);
			model.setIdNum(idnumber);
			model.setTel(phonenumber);
			InsuranceRenewalRequest insuranceRenewalRequest = new InsuranceRenewalRequest(model);
			insuranceRenewalRequest.setUseEncryption(true);
			insuranceRenewalRequest.setRequestHandler(new BaseRequest.RequestHandler() {
			
				@Override
				public void requestFinished(BaseRequest request) throws JSONException {
					// An invalid request and a valid response whose success flag is false both end
					// in an alert carrying the request's error status message.
					if(Helpers.isRequestValid(request)){
						try {
							JSONObject jo = request.getResponseObject();
							boolean result = jo.getBoolean("success");
							if (result) { //预约成功
								showSuccessDialog();
							}else{
								Helpers.errorAlert(ContinueInsureActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Helpers.errorAlert(ContinueInsureActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
					}
				}
			});
			insuranceRenewalRequest.executeRequest(this);
		}
	}
	
	//弹出提交成功的对话框
	private void showSuccessDialog() {
		// setCancelable(false) means back presses and outside taps cannot dismiss this dialog.
		// Only the positive button closes it, and it then finishes the activity.
		new AlertDialog.Builder(this).setTitle("预约提交成功！")
		.setMessage("我们的客服将尽快联系您")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		})
		.setCancelable(false).show();
	}
}
