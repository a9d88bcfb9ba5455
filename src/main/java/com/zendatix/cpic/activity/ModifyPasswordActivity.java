/*
 * Lets a signed-in user change their password. The back button closes the screen. The submit
 * button first checks the three text fields, then sends an encrypted request with the user's app
 * id, the old password and the new password. A cancellable progress dialog stays up while the
 * request runs, and cancelling the dialog cancels the request. The completion handler dismisses
 * the dialog and then shows one of three outcomes: a generic server error, an alert with the
 * request's status message, or a success toast followed by closing the screen.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.ModifyPasswordRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.ModifyPasswordRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;

import org.json.JSONException;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton imgbtn_left;
    private Button logon;
    private EditText mOldPasswordEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);

        // initView must run first because initData attaches listeners to the views that initView
        // looks up; in the other order those fields would still be null.
        initView();
        initData();
    }

    private void initView(){
        imgbtn_left =(ImageButton)findViewById(R.id.imgbtn_left);
        logon = (Button)findViewById(R.id.btn_logon);
        mOldPasswordEditText=(EditText)findViewById(R.id.et_login_password_old);
        mPasswordEditText = (EditText)findViewById(R.id.et_login_password1);
        mConfirmPasswordEditText = (EditText)findViewById(R.id.et_login_password2);
    }

    private void initData(){
        imgbtn_left.setOnClickListener(this);
        logon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.btn_logon:
                // The checks run in order and stop at the first failure, so only one alert shows.
                // Emptiness is tested on the trimmed text, as it is sent below.
                if(Helpers.isEmpty(mOldPasswordEditText.getText().toString().trim())){
                    Helpers.errorAlert(this, SDApplication.getAppContext().getString(R.string.error_text), "请输入原密码！");
                }else if(Helpers.isEmpty(mPasswordEditText.getText().toString().trim())) {
                    Helpers.errorAlert(this, SDApplication.getAppContext().getString(R.string.error_text), "请输入新密码！");
                }else if(Helpers.isEmpty(mConfirmPasswordEditText.getText().toString().trim())){
                    Helpers.errorAlert(this, SDApplication.getAppContext().getString(R.string.error_text), "请再次输入新密码！");
                }else if(!mPasswordEditText.getText().toString().equals(mConfirmPasswordEditText.getText().toString())){
                    Helpers.errorAlert(this, SDApplication.getAppContext().getString(R.string.error_text), "两次输入的新密码不一致！");
                }else{
                    ModifyPasswordRequestModel model = new ModifyPasswordRequestModel();
                    model.setAppId(UserModel.getInstance().getmAppId());
                    // The old password goes into the password field and the new one into
                    // newpassword, both trimmed as in the emptiness checks.
                    model.setPassword(mOldPasswordEditText.getText().toString().trim());
                    model.setNewpassword(mPasswordEditText.getText().toString().trim());
                    final ModifyPasswordRequest request = new ModifyPasswordRequest(model);
                    request.setUseEncryption(true);
                    // The dialog is cancellable, and its cancel listener captures the final
                    // request, so dismissing the dialog by back press also stops the network call.
                    final ProgressHUD progressHUD = ProgressHUD.show(this, "修改中...", true, true, new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            request.cancelRequest();
                        }
                    });
                    request.setRequestHandler(new BaseRequest.RequestHandler()
                    {
                        @Override
                        public void requestFinished(BaseRequest request)
                        {
                            progressHUD.dismiss();
                            // A status code of 0 is handled apart from every other failure, with
                            // the generic server-error notice instead of the request's own status
                            // message.
                            if (request.getHTTPStatusCode() == 0) {
                                Helpers.showServerError(ModifyPasswordActivity.this);
                            } else if (Helpers.isRequestValid(request)) { //如果请求正常
                                // The boxed Boolean starts as null. A missing or non-boolean
                                // "success" key only prints a stack trace and leaves it null,
                                // which then falls into the error alert instead of crashing the
                                // handler.
                                Boolean isSuccess = null;
                                try {
                                    isSuccess = request.getResponseObject().getBoolean("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (isSuccess != null && isSuccess) {
                                    ToastUtils.showSafeToast(ModifyPasswordActivity.this,"修改成功！");//显示请求正常信息
                                    // The toast is shown before finish so that the user sees the
                                    // confirmation while the screen closes.
                                    finish();
                                }else {
                                    Helpers.errorAlert(ModifyPasswordActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                                }
                            } else {
                                Helpers.errorAlert(ModifyPasswordActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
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
}
