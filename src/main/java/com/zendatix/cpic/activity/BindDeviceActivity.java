/*
 * Shows the OBD device bound to the current user and lets the user unbind it. The id is read first
 * from the cache on MainActivity's shared instance. Only when that is null or empty is it fetched
 * through the user-portrait request, which also writes the result back to the cache. The binding
 * details and unbind button are shown only while an id is known. After a successful unbind, or
 * when the server reports no device, the user is offered a route to BarcodeScanActivity to bind
 * one; tapping the car entry opens MyCarData.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.UnBindOBDRequestModel;
import com.zendatix.cpic.models.requestModels.UserPortraitRequestMode;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetUserPortraitRequest;
import com.zendatix.cpic.requests.UnBindOBDRequest;
import com.zendatix.cpic.utilities.Helpers;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = "BindDeviceActivity";


    private Button unbind_btn;
    private TextView bind_id;
    private ImageButton btn_back;
    private TextView tv_my_car;
    private LinearLayout l_binded;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initView() {
        unbind_btn = (Button) findViewById(R.id.unbind_btn);
        bind_id = (TextView) findViewById(R.id.bind_id);
        tv_my_car = (TextView) findViewById(R.id.tv_my_car);
        l_binded = (LinearLayout) findViewById(R.id.l_binded);
        // The back button only finishes the activity; no server call is made.
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_my_car.setOnClickListener(this);
        unbind_btn.setOnClickListener(this);
    }

    private void initData(){
        // The cached id saves a network round trip; null and "" both count as no device known.
        String OBDId = MainActivity.sharedInstance().getOBDId();
        if(OBDId != null && !OBDId.equals("")) {
            bind_id.setText(OBDId);
            l_binded.setVisibility(View.VISIBLE);
            unbind_btn.setVisibility(View.VISIBLE);
        } else {
            // Until the response arrives, l_binded and unbind_btn keep the visibility the layout
            // declares.
            getOBDInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_car:
                Intent intent = new Intent(BindDeviceActivity.this, MyCarData.class);
                startActivity(intent);
                break;
            case R.id.unbind_btn:
                // Unbinds whatever id the shared cache holds at click time, which is the id on
                // display.
                unBindOBD(MainActivity.sharedInstance().getOBDId());
                break;
        }
    }

    /**
     * Sends the app id, device token and the given OBD id, encrypted. When the success flag is
     * set, it hides the binding views, clears the id in both MainActivity's cache and UserModel,
     * persists UserModel and shows a prompt.
     */
    public void unBindOBD(String obdId) {
        UnBindOBDRequestModel model = new UnBindOBDRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setObdId(obdId);

        UnBindOBDRequest request = new UnBindOBDRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(BindDeviceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else{
                            l_binded.setVisibility(View.GONE);
                            unbind_btn.setVisibility(View.GONE);
                            // Both stores are cleared; if the cache kept the old id, initData on a
                            // later visit would show the device as still bound.
                            MainActivity.sharedInstance().setOBDId("");
                            UserModel.getInstance().setmOBDid("");
                            UserModel.getInstance().save();
                            // The first listener does nothing, while the second opens the scanner
                            // and finishes this screen so the user can bind a device again.
                            Helpers.confirmAlert(BindDeviceActivity.this, "解绑成功", "您需要重新绑定OBD设备才能继续使用本软件", "去绑定", "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(BindDeviceActivity.this, BarcodeScanActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception, such as the JSONException org.json throws for a missing
                        // "success" key, is printed, and the screen is left as it was.
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(BindDeviceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }


    /**
     * Reads "obdId" from the portrait response and stores it in MainActivity's cache before
     * deciding what to show. An empty id is cached too, so the next initData fetches again.
     */
    public void getOBDInfo() {
        UserPortraitRequestMode userPortraitRequestMode = new UserPortraitRequestMode();
        userPortraitRequestMode.setAppId(UserModel.getInstance().getmAppId());
        userPortraitRequestMode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GetUserPortraitRequest portraitRequest = new GetUserPortraitRequest(userPortraitRequestMode);
        portraitRequest.setUseEncryption(true);
        portraitRequest.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {

                        String OBDId = request.getResponseObject().getString("obdId");
                        MainActivity.sharedInstance().setOBDId(OBDId);
                        if(OBDId != null && !OBDId.equals("")) {
                            bind_id.setText(OBDId);
                            l_binded.setVisibility(View.VISIBLE);
                            unbind_btn.setVisibility(View.VISIBLE);
                        } else {
                            // With no device bound, the binding views are hidden and a prompt is
                            // shown whose second listener leads to the scanner.
                            l_binded.setVisibility(View.GONE);
                            unbind_btn.setVisibility(View.GONE);
                            Helpers.confirmAlert(BindDeviceActivity.this, "", "您还没有绑定OBD设备", "去绑定", "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(BindDeviceActivity.this, BarcodeScanActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // An invalid request only shows the error message; the views keep whatever
                    // visibility they had.
                    Helpers.errorAlert(BindDeviceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        portraitRequest.executeRequest(this);
    }

}
