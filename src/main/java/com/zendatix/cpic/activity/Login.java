/*
 * Signs the user in, or routes to registration or password recovery. onCreate stores the JPush
 * registration id in UserModel. If a secret key and a positive app id are already stored, it
 * launches MainActivity; otherwise it clears the secret. login validates the fields and posts a
 * LoginRequest. On success it copies obdId, appId, secret and cityCode into UserModel, either from
 * the top level of the response or from the nested "userSocialDriver" object, saves it and opens
 * the main screen. Registration first fetches the city list, prepends a placeholder entry and
 * passes the list to CheheiRegisterActivity.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.CityMode;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetCityListRequestModel;
import com.zendatix.cpic.models.requestModels.LoginRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetCityListRequest;
import com.zendatix.cpic.requests.LoginRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.UserPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {

	private EditText mUsername;
	private EditText mPassword;
	private TextView losspassword;
	private Button login;
	private Button register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The token is saved before the session check, so it is stored even when the screen jumps
		// straight to main.
		saveDeviceToken();
		// Both conditions must hold: a stored secret with app id 0, for example, still counts as
		// logged out.
		if (!Helpers.isEmpty(UserModel.getInstance().getSecretKey())
				&& UserModel.getInstance().getmAppId() > 0) {
			// launchMain finishes the activity, but onCreate still continues, so initView and
			// initData run anyway.
			launchMain();
		} else {
			// Clearing the secret stops a partial session from passing the check later.
			UserModel.getInstance().setSecretKey("");
		}

		initView();
		initData();
	}

	private void saveDeviceToken() {
		UserModel.getInstance().setmDeviceToken(
				JPushInterface.getRegistrationID(this));
		UserModel.getInstance().save();
	}

	private void initView() {
		mUsername = (EditText) findViewById(R.id.et_login_username);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		losspassword = (TextView) findViewById(R.id.tv_losspassword);
		login = (Button) findViewById(R.id.btn_login1);
		register = (Button) findViewById(R.id.btn_register);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_username);

	}

	private void initData() {
		losspassword.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		
		// The "qiandao" preference is reset to false every time this screen is created.
		UserPreferences.getSharedInstance().putBoolean(false,"qiandao");
		// 传入用户名和密码时直接登录
		Intent intent = getIntent();
		// Both extras must be non-empty, and the password key is read exactly as "passworde".
		if(!Helpers.isEmpty(intent.getStringExtra("username"))&&!Helpers.isEmpty(intent.getStringExtra("passworde"))){
			mUsername.setText(intent.getStringExtra("username"));
			mPassword.setText(intent.getStringExtra("passworde"));
			login();
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_losspassword: // 忘记密码
			Intent intent = new Intent(Login.this, ForgetPassword.class);
			startActivity(intent);
			// Login is finished, so pressing back in ForgetPassword does not return here.
			finish();
			break;

		case R.id.btn_login1:
			login();
			break;
		case R.id.btn_register:
			getCitys();
			break;
		}
	}

	private void login() {

		// Checks run in order: empty username, empty password, then username length. Only the
		// username is trimmed, so " 13800000000 " passes as 11 characters, while a password made
		// only of spaces is accepted.
		if (Helpers.isEmpty(mUsername.getText().toString().trim())) {
			Helpers.errorAlert(
					this,
					SDApplication.getAppContext().getString(R.string.error_text),
					this.getString(R.string.please_enter_email_text));
			return;
		} else if (Helpers.isEmpty(mPassword.getText().toString())) {
			Helpers.errorAlert(
					this,
					SDApplication.getAppContext().getString(R.string.error_text),
					this.getString(R.string.please_enter_password_text));
			return;
		} else if (mUsername.getText().toString().trim().length() != 11) {
			Helpers.errorAlert(this, "错误", "请输入正确的手机号码");
			return;
		}
		LoginRequestModel model = new LoginRequestModel();
		model.setUsername(mUsername.getText().toString().trim());
		model.setPassword(mPassword
				.getText().toString());

		final LoginRequest request = new LoginRequest(model);

		final ProgressHUD progressHUD = ProgressHUD.show(Login.this,
				"用户登录中...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						request.cancelRequest();
					}
				});

		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				progressHUD.dismiss();
				// Handle failure to connect (bad URL, no internet, etc.)
				if (request.getHTTPStatusCode() == 0) {
					Helpers.showServerError(Login.this);
				} else {
					// Request finished properly, let's handle it!
					if (Helpers.isRequestValid(request)) {
						try {
							Boolean success = request.getResponseObject()
									.getBoolean("success");
							if (success) {// 登陆返回的成功
								JSONObject jobject = request.getResponseObject()
										.optJSONObject("userSocialDriver");

								// optJSONObject returns null when "userSocialDriver" is absent,
								// and in that case all four fields are read from the top level
								// instead.
								if (jobject == null) {
									// A missing key throws a JSONException that is only printed.
									// Fields already set stay in UserModel unsaved, and no alert
									// is shown.
									UserModel
											.getInstance()
											.setmOBDid(
													request.getResponseObject()
															.getString("obdId"));
									UserModel
											.getInstance()
											.setmAppId(
													request.getResponseObject()
															.getInt("appId"));
									UserModel
											.getInstance()
											.setSecretKey(
													request.getResponseObject()
															.getString("secret"));
									UserModel
											.getInstance()
											.setAreaCode(
													request.getResponseObject()
															.getInt("cityCode"));
								} else {
									JSONObject userSocialDriver = request
											.getResponseObject().getJSONObject(
													"userSocialDriver");

									UserModel.getInstance().setmAppId(
											userSocialDriver.getInt("appId"));
									UserModel.getInstance()
											.setSecretKey(
													userSocialDriver
															.getString("secret"));
									UserModel
											.getInstance()
											.setmOBDid(
													userSocialDriver
															.getString("obdId"));
									UserModel.getInstance().setAreaCode(
											userSocialDriver
													.getInt("cityCode"));
								}
								// Saving before launchMain lets the next onCreate find the secret
								// and app id and skip this screen.
								UserModel.getInstance().save();
								launchMain();
							} else {
								Helpers.errorAlert(
										Login.this,
										SDApplication.getAppContext()
												.getString(R.string.error_text),
										request.getErrorStatusMessage());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else { // The request failed or returned invalid entries
						// Error status 100 is shown as the invalid-username-or-password message;
						// any other status shows the server's message.
						if (request.getErrorStatusCode() ==100) {
							Helpers.errorAlert(
									Login.this,
									SDApplication.getAppContext().getString(
											R.string.error_text),
									Login.this
											.getString(R.string.invalid_username_password_server_error));
						} else {
							Helpers.errorAlert(
									Login.this,
									SDApplication.getAppContext().getString(
											R.string.error_text),
									request.getErrorStatusMessage());
						}
					}
					Logger.LogMessage("Login", "Request Finished");
				}
			}
		});

		request.executeRequest(this);
	}

	private void launchMain() {
		// Launch Main Activity
		Intent i = new Intent(Login.this, MainActivity.class);
		startActivity(i);
		// Finishing removes Login from the back stack, so pressing back in MainActivity does not
		// return here.
		finish();
	}

	/* 获取所有城市列表 */
	private void getCitys() {

		final ProgressHUD hud = ProgressHUD.show(this, "", true, false,
				null);
		GetCityListRequestModel model = new GetCityListRequestModel();
		GetCityListRequest request = new GetCityListRequest(model);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(final BaseRequest request)
					throws JSONException {
				hud.dismiss();
				if (Helpers.isRequestValid(request)) {
					try {
						Boolean success = request.getResponseObject()
								.getBoolean("success");

						if (success == false) {
							Helpers.errorAlert(
									Login.this,
									SDApplication.getAppContext().getString(
											R.string.error_text),
									request.getErrorStatusMessage());
						} else {

							JSONArray array = request.getResponseObject()
									.getJSONArray("cityArray");
							final ArrayList<CityMode> mCityList = new ArrayList<CityMode>();
							// The placeholder with code "0" always sits at index 0, so real cities
							// start at index 1.
							CityMode cm = new CityMode();
							cm.setCityCode("0");
							cm.setCityName("地区选择");
							cm.setRedisNo("0");
							mCityList.add(cm);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								CityMode mode = new CityMode();
								mode.populateFromJSON(object);
								mCityList.add(mode);
							}
							// The placeholder makes this size at least 1, so registration opens
							// even when "cityArray" is empty.
							if(mCityList.size()>0){
								Intent intent = new Intent(Login.this,
				    					CheheiRegisterActivity.class);
				    			Bundle b = new Bundle();
				    			// CheheiRegisterActivity must read the list under the key
				    			// "cityList".
				    			b.putSerializable("cityList", mCityList);
				    			intent.putExtras(b);
				    			startActivity(intent);
				    			finish();
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else { // The request failed or returned invalid entries
					Helpers.errorAlert(
							Login.this,
							SDApplication.getAppContext().getString(
									R.string.error_text),
							request.getErrorStatusMessage());
				}
			}
		});

		request.executeRequest(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back sends a home-screen intent instead of calling super, so Login is not finished and
		// stays in its task.
		Intent i= new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
}
