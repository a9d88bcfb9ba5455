/*
 * Lets the user attach an insurance policy number to their account. Tapping OK passes the typed
 * text to bindPolicy, which rejects an empty value with a toast. Otherwise it sends the app id,
 * device token and policy number in an encrypted request. A successful response branches on
 * policyType: 0 shows a notice that cannot be dismissed without its button, saying the policy will
 * be confirmed within 5-7 working days, and closes the screen when acknowledged; 1 shows a success
 * toast and closes at once.
 */
package com.zendatix.cpic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.BindPolicyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.BindPolicyRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;

public class BindPolicyActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "BindPolicyActivity";

    private EditText edit_policy;
    private Button btn_ok;
    private ImageButton btn_back;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_policy);

        this.initView();
        this.initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {

        edit_policy = (EditText) findViewById(R.id.edit_policy);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        // The back button closes the screen without sending anything.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Nothing is loaded here; the field starts as the layout defines it.
     */
    private void initData() {


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                // The text is passed on untrimmed, so any surrounding spaces reach the server as
                // typed.
                bindPolicy(edit_policy.getText().toString());
                break;
        }
    }

    public void bindPolicy(String policyNo) {
        // An empty number never reaches the server; the user sees a toast and stays on this
        // screen.
        if(Helpers.isEmpty(policyNo)) {
            ToastUtils.showSafeToast(BindPolicyActivity.this, "保单号不能为空");
        } else {
            BindPolicyRequestModel model = new BindPolicyRequestModel();
            model.setAppId(UserModel.getInstance().getmAppId());
            model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
            model.setPolicyNo(policyNo);
            BindPolicyRequest request = new BindPolicyRequest(model);
            request.setUseEncryption(true);
            request.setRequestHandler(new BaseRequest.RequestHandler() {
                @Override
                public void requestFinished(BaseRequest request) {
                    if (Helpers.isRequestValid(request)) {
                        try {
                            boolean success = request.getResponseObject().getBoolean("success");
                            if (!success) {
                                Helpers.errorAlert(BindPolicyActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            } else{

                                // getInt throws a JSONException when "policyType" is absent or not
                                // numeric; the catch below prints it and the screen stays open.
                                int policyType = request.getResponseObject().getInt("policyType");
                                // Any policyType other than 0 or 1 matches no case, so nothing is
                                // shown and the screen stays open.
                                switch (policyType) {
                                    case 0:
                                        // setCancelable(false) keeps the notice up until its
                                        // button is pressed, so the activity only finishes after
                                        // the user acknowledges the review delay.
                                        new AlertDialog.Builder(BindPolicyActivity.this).setMessage("我们将于5-7个工作日确认您的保单信息").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }).setCancelable(false).show();
                                        break;
                                    case 1:
                                        ToastUtils.showSafeToast(BindPolicyActivity.this, "绑定成功");
                                        finish();
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An invalid request shows the error message, and the entered number stays
                        // in the field so the user can retry.
                        Helpers.errorAlert(BindPolicyActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    }
                }
            });
            request.executeRequest(this);
        }
    }
}
