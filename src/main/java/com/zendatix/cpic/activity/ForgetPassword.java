/*
 * Resets a forgotten password in two steps: request an SMS code for an 11-character phone number,
 * then submit the number, code and a password typed twice. The code is requested through the
 * countdown TimeButton, either directly or through bt_judge, which clicks it and stays disabled
 * for the same 60 seconds. The submit button checks the fields locally, shows a progress HUD and,
 * if the server reports success, sends the user to Login. Back also goes to Login instead of the
 * previous screen.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.requestModels.ForgottenPasswordRequestModel;
import com.zendatix.cpic.models.requestModels.GetAuchCodeModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.ForgottenPasswordRequest;
import com.zendatix.cpic.requests.GetAuchCodeForgetpasswordRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.ui_elements.TimeButton;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;

import org.json.JSONException;

public class ForgetPassword extends BaseActivity implements View.OnClickListener {

    /**
     * Countdown button that requests the code; its onCreate and onDestroy have to be called with
     * the activity's.
     */
    private TimeButton button1;
    private EditText mUsername;
    private EditText mPasswordEditText;
    private EditText mAcuthCode;
    private EditText mConfirmPasswordEditText;
    private Button bt_judge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        initView(savedInstanceState);
        initData();
    }

    private void initView(Bundle savedInstanceState) {

        button1 = (TimeButton) findViewById(R.id.button1);
        // The saved state goes to the TimeButton so it can work with the state that survived
        // recreation.
        button1.onCreate(savedInstanceState);

        mUsername = (EditText) findViewById(R.id.et_login_username);
        mAcuthCode = (EditText) findViewById(R.id.et_auth_code);
        mPasswordEditText = (EditText) findViewById(R.id.et_login_password1);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.et_login_password2);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        bt_judge = (Button) findViewById(R.id.bt_judge);
    }

    private void initData() {

        // Sets the labels shown before and during the countdown and a length of 60*1000, the same
        // value used for bt_judge's delay below.
        button1.setTextAfter("秒后重新发送").setTextBefore("发送验证码").setLenght(60 * 1000);
        button1.setOnClickListener(this);
        bt_judge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the length is checked here, so any 11 characters pass; the real request
                // happens in onClick through performClick.
                if (mUsername.getText().toString().length() == 11) {
                    button1.performClick();
                    bt_judge.setEnabled(false);
                    // Disables bt_judge for 60 000 ms so it cannot send a second request while the
                    // TimeButton counts down. MyHandler is created on the UI thread, so the
                    // re-enable also runs there.
                    new MyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bt_judge.setEnabled(true);
                        }
                    }, 60 * 1000);
                } else {
                    ToastUtils.showSafeToast(ForgetPassword.this, "请输入正确的手机号码！");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // The length is checked again because button1 can be tapped directly, not only
                // through bt_judge.
                if (mUsername.getText().toString().length() != 11) {
                    Helpers.errorAlert(this, SDApplication.getAppContext().getString(R.string.error_text), "请输入正确的手机号码");
                } else {
                    GetAuchCodeModel getAuchCodeModel = new GetAuchCodeModel();
                    getAuchCodeModel.setTel(mUsername.getText().toString());
                    GetAuchCodeForgetpasswordRequest getAuchCodeForgetpasswordRequest = new GetAuchCodeForgetpasswordRequest(getAuchCodeModel);
                    getAuchCodeForgetpasswordRequest.setRequestHandler(new BaseRequest.RequestHandler() {
                        @Override
                        public void requestFinished(BaseRequest request) {
                            if (Helpers.isRequestValid(request)) {

                                try {
                                    boolean success = request.getResponseObject().getBoolean("success");
                                    // Only failures are reported; a successful code request shows
                                    // nothing beyond the countdown.
                                    if (!success) {
                                        Helpers.errorAlert(ForgetPassword.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Helpers.errorAlert(ForgetPassword.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            }
                        }
                    });
                    getAuchCodeForgetpasswordRequest.executeRequest(this);
                }
                break;

            case R.id.btn_login:
                final String authCode = mAcuthCode.getText().toString();

                // Checks run in order (phone empty, code empty, passwords differ) and only the
                // first failure is shown. The password itself is only compared with its
                // confirmation.
                if (Helpers.isEmpty(mUsername.getText().toString())) {
                    Helpers.errorAlert(this, "警告", "电话号码不为空");
                } else if (Helpers.isEmpty(authCode)) {
                    Helpers.errorAlert(this, "警告", "验证码不能为空");
                } else if (!mPasswordEditText.getText().toString().equals(mConfirmPasswordEditText.getText().toString())) {
                    Helpers.errorAlert(this, "警告", "两次密码不一致");
                } else {
                    ForgottenPasswordRequestModel model = new ForgottenPasswordRequestModel();
                    model.setmTell(mUsername.getText().toString());
                    model.setmPassword(mPasswordEditText.getText().toString());
                    model.setCode(authCode);
                    ForgottenPasswordRequest request = new ForgottenPasswordRequest(model);

                    // Non-cancelable HUD that stays up until the callback dismisses it.
                    final ProgressHUD hud = ProgressHUD.show(this, "修改中...", true, false, null);

                    request.setRequestHandler(new BaseRequest.RequestHandler() {
                        // Starts false, so a response whose "success" cannot be read falls through
                        // to the error alert.
                        private boolean success;

                        @Override
                        public void requestFinished(BaseRequest request) {
                            // The HUD is dismissed first so it closes on every outcome.
                            hud.dismiss();
                            if (Helpers.isRequestValid(request)) {

                                //got success
                                try {
                                    this.success = request.getResponseObject().getBoolean("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (this.success) {
                                    Helpers.successAlert(ForgetPassword.this, "密码修改完毕", "前往登录界面，重新登录！", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Finishes before starting Login, so this screen is
                                            // not left on the back stack.
                                            finish();
                                            Intent intent = new Intent(ForgetPassword.this, Login.class);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    Helpers.errorAlert(ForgetPassword.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                                }
                            } else {
                                Helpers.errorAlert(ForgetPassword.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            }
                        }
                    });
                    request.executeRequest(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //activity销毁时一定要调用onDestroy()
        button1.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens Login and finishes this screen, wherever the user came from.
        Intent intent = new Intent(ForgetPassword.this, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * Empty Handler subclass used only for postDelayed; built with no arguments, it binds to the
     * looper of the thread that creates it, here the UI thread.
     */
    private class MyHandler extends Handler {

    }

}
