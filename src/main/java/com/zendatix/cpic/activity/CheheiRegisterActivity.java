/*
 * Registers a new user account from a phone number, a verification code, a password and a city.
 * The city list arrives as a serialized "cityList" extra and fills a spinner whose selection sets
 * cityCode and redisNo. A check button tests the phone length and clicks the countdown button in
 * code; that click's handler requests a verification code for the number. The logon button runs
 * local checks in a fixed order. If they all pass, it sends a create-user request behind a
 * progress overlay, and on success it opens Login with the entered phone and password. Pressing
 * back also goes to Login, not to the previous screen.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.CityMode;
import com.zendatix.cpic.models.requestModels.CreateUserRequestModel;
import com.zendatix.cpic.models.requestModels.GetAuchCodeModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.CreateUserRequest;
import com.zendatix.cpic.requests.GetAuchCodeRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.ui_elements.TimeButton;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CheheiRegisterActivity extends BaseActivity implements View.OnClickListener {

    private TimeButton button1;
    private Button logon;
    private EditText mUsername;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private EditText mAcuthCode;
    private CheckBox cb_logon;
    private TextView tv_user_agreement;
    private Button bt_judge;
    private Spinner spinner_register_city;
    private ArrayAdapter<String> adapter;
    private List<CityMode> mCityList;
    private List<String> cityNames;
    /**
     * "0" marks that no city has been picked, and the logon check refuses to go on while cityCode
     * is still "0". redisNo is sent alongside it and starts at the same value.
     */
    private String cityCode = "0";
    private String redisNo = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon);
        initView(savedInstanceState);
        initData();
    }

    private void initView(Bundle savedInstanceState) {
        button1 = (TimeButton) findViewById(R.id.button1);

        // button1 is handed the saved instance state here; the matching button1.onDestroy call is
        // made in this activity's onDestroy.
        button1.onCreate(savedInstanceState);
        logon = (Button) findViewById(R.id.btn_logon);
        mUsername = (EditText) findViewById(R.id.et_login_username);
        mAcuthCode = (EditText) findViewById(R.id.et_auth_code);
        mPasswordEditText = (EditText) findViewById(R.id.et_login_password1);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.et_login_password2);
        cb_logon = (CheckBox) findViewById(R.id.cb_logon);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        bt_judge = (Button) findViewById(R.id.bt_judge);
        spinner_register_city = (Spinner) findViewById(R.id.spinner_register_city);
        cityNames = new ArrayList<String>();
        // The adapter is backed by cityNames itself, so adding names to that list and calling
        // notifyDataSetChanged is enough to update the spinner.
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, cityNames);
        spinner_register_city.setAdapter(adapter);
    }

    private void initData() {
        // 获取验证码
        button1.setTextAfter("秒后重新发送").setTextBefore("发送验证码").setLenght(60 * 1000);
        button1.setOnClickListener(this);
        logon.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);

        // 验证手机号
        bt_judge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: any 11 characters pass, and 10 or 12 characters show
                // the toast instead.
                if (mUsername.getText().toString().length() == 11) {
                    // performClick runs this activity's onClick for R.id.button1, which sends the
                    // code request, so the check button and a direct tap on button1 share one
                    // path.
                    button1.performClick();
                    bt_judge.setEnabled(false);
                    // A Handler built with no Looper argument binds to the current thread, here
                    // the UI thread, so the delayed Runnable runs where it may change the button.
                    Handler mHandler = new MyHandler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bt_judge.setEnabled(true);
                        }
                    }, 1000 * 60);
                } else {
                    ToastUtils.showSafeToast(CheheiRegisterActivity.this, "请输入正确的手机号码！");
                }
            }
        });

        // 选择城市
        mCityList = (ArrayList<CityMode>) getIntent().getExtras().getSerializable("cityList");
        if (null != mCityList && mCityList.size() > 0) {
            for (int i = 0; i < mCityList.size(); i++) {
                cityNames.add(mCityList.get(i).getCityName());
            }
            adapter.notifyDataSetChanged();
        }

        spinner_register_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each selection overwrites both values; they are read only when the logon button
                // is pressed.
                cityCode = mCityList.get(position).getCityCode();
                redisNo = mCityList.get(position).getRedisNo();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // 获取验证码
                GetAuchCodeModel getAuchCodeModel = new GetAuchCodeModel();
                getAuchCodeModel.setTel(mUsername.getText().toString());
                GetAuchCodeRequest getAuchCodeRequest = new GetAuchCodeRequest(getAuchCodeModel);
                getAuchCodeRequest.setRequestHandler(new BaseRequest.RequestHandler() {
                    @Override
                    public void requestFinished(BaseRequest request) {
                        if (Helpers.isRequestValid(request)) {
                            boolean success = false;
                            try {
                                // If "success" is missing, the JSONException is logged and success
                                // stays false, so an error alert is shown instead of the
                                // confirmation toast.
                                success = request.getResponseObject().getBoolean("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (success) {
                                ToastUtils.showSafeToast(CheheiRegisterActivity.this, "验证码已发送");
                            } else {
                                Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            }
                        } else {
                            // Code 600 shows the password-complexity text followed by the
                            // password-rules text, and code 100 shows the user-register error
                            // text. Any other code shows the server's own message; account
                            // creation below uses the same mapping.
                            if (request.getErrorStatusCode() == 600) {
                                Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), SDApplication.getAppContext().getString(R.string.invalid_complexity_password_error) + " " + SDApplication.getAppContext().getString(R.string.password_validation_text));
                            } else if (request.getErrorStatusCode() == 100) {
                                Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), SDApplication.getAppContext().getString(R.string.invalid_user_register_error));
                            } else {
                                Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            }
                        }
                    }
                });
                getAuchCodeRequest.executeRequest(this);
                break;
            case R.id.tv_user_agreement:
                Intent intent = new Intent(CheheiRegisterActivity.this, TaiBaoUserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logon:
                // The checks run in this order, and the first failure shows a warning and stops:
                // empty code, empty password, mismatched confirmation, no city, unchecked
                // agreement. The phone field is not re-checked on this path.
                if (Helpers.isEmpty(mAcuthCode.getText().toString())) {
                    Helpers.warningAlert(CheheiRegisterActivity.this, "","验证码不能为空");
                } else if (Helpers.isEmpty(mPasswordEditText.getText().toString())) {
                    Helpers.warningAlert(CheheiRegisterActivity.this, "", SDApplication.getAppContext().getString(R.string.please_enter_password));
                } else if (!mPasswordEditText.getText().toString().equals(mConfirmPasswordEditText.getText().toString())) {
                    Helpers.warningAlert(CheheiRegisterActivity.this, "", SDApplication.getAppContext().getString(R.string.passwords_dont_match_text));
                } else if (cityCode.equals("0")) {
                    Helpers.warningAlert(CheheiRegisterActivity.this, "", "请选择用户所在地");
                } else if (!cb_logon.isChecked()) {
                    Helpers.warningAlert(CheheiRegisterActivity.this, "", "您需要选中用户协议");
                } else {
                    CreateUserRequestModel createUserRequestModel = new CreateUserRequestModel();
                    createUserRequestModel.setTel(mUsername.getText().toString());
                    createUserRequestModel.setCode(mAcuthCode.getText().toString());
                    createUserRequestModel.setmPassword(mPasswordEditText.getText().toString());
                    createUserRequestModel.setCityCode(cityCode);
                    createUserRequestModel.setRedisNo(redisNo);
                    CreateUserRequest request = new CreateUserRequest(createUserRequestModel);
                    // The overlay is final so the handler can reach it, and the handler dismisses
                    // it first so it closes on every outcome.
                    final ProgressHUD hud = ProgressHUD.show(this, SDApplication.getAppContext().getString(R.string.progress_hud_creating_account), true, false, null);
                    request.setRequestHandler(new BaseRequest.RequestHandler() {

                        @Override
                        public void requestFinished(BaseRequest request) {
                            hud.dismiss();
                            if (Helpers.isRequestValid(request)) {
                                boolean success = false;
                                try {
                                    // As with the code request, a missing "success" key leaves
                                    // success false and shows the server's message.
                                    success = request.getResponseObject().getBoolean("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (success) {
                                    launchLogin();
                                } else {
                                    Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                                }
                            } else {
                                if (request.getErrorStatusCode() == 600) {
                                    Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), SDApplication.getAppContext().getString(R.string.invalid_complexity_password_error) + " " + SDApplication.getAppContext().getString(R.string.password_validation_text));
                                } else if (request.getErrorStatusCode() == 100) {
                                    Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), SDApplication.getAppContext().getString(R.string.invalid_user_register_error));
                                } else {
                                    Helpers.errorAlert(CheheiRegisterActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                                }
                            }
                        }
                    });
                    request.executeRequest(this);
                }
                break;
        }
    }

    /**
     * Passes the phone number and password to Login under the "username" and "passworde" keys,
     * then finishes this screen so it leaves the back stack; the fade animation applies to this
     * switch.
     */
    private void launchLogin() {
        Intent intent = new Intent(CheheiRegisterActivity.this, Login.class);
        intent.putExtra("username", mUsername.getText().toString());
        intent.putExtra("passworde", mPasswordEditText.getText().toString());
        startActivity(intent);
        CheheiRegisterActivity.this.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onDestroy() {
        // As in ForgetPassword: keeps a running countdown for the recreated screen.
        button1.onDestroy();
        super.onDestroy();
    }

    /**
     * Empty Handler subclass, used only for the delayed re-enable of bt_judge.
     */
    private class MyHandler extends Handler {

    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh Login screen and closes this one.
        Intent intent = new Intent(CheheiRegisterActivity.this, Login.class);
        startActivity(intent);
        finish();
    }
}
