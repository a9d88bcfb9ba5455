/*
 * Scans a device code with the camera, lets the user edit it and binds that device to the current
 * account. CameraManage drives a preview on the SurfaceView and writes each scan into the text
 * field, with a fixed link prefix stripped. Tapping bind sends the code and, on success, stores
 * the server's obdId in MainActivity and the saved UserModel before moving on to BindCarActivity.
 * The camera permission is requested at runtime, and denial closes the screen. Both the back
 * button and the system back key log the user out, clear the stored credentials, start Login and
 * end the process.
 */
package com.zendatix.cpic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.BindOBDRequestModel;
import com.zendatix.cpic.models.requestModels.LogoutRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.BindOBDRequest;
import com.zendatix.cpic.requests.LogoutRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.barcode.CameraManage;

/**
 * @ClassName: BarcodeScanActivity
 * @Description: 摄像头扫描条形码
 * 
 */
public class BarcodeScanActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "BarcodeScanActivity";
    /**
     * Matched in onRequestPermissionsResult to tell this camera request apart from others.
     */
    private final static int REQUEST_PERMISSION_CAMERA_CODE = 1;
    private CameraManage cameraManage;
    private SurfaceView barcode_surfaceView;
    private EditText barcode_edit;
    private Button barcode_bind;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        initView();
        initData();
    }

    private void initView() {
        barcode_surfaceView = (SurfaceView) findViewById(R.id.barcode_surfaceView);
        barcode_edit = (EditText) findViewById(R.id.barcode_edit);
        barcode_bind = (Button) findViewById(R.id.barcode_bind);
        barcode_bind.setOnClickListener(this);

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    private void initData() {
        {
            // Created before the permission check, so on a first run without permission it is
            // replaced once the grant arrives.
            cameraManage = new CameraManage(barcode_surfaceView,
                    this);
            cameraManage.setScanSuccessListener(new CameraManage.OnScanSuccessListener() {
                @Override
                public void onScanSuccess(String barcodeStr) {
                    // replace removes every occurrence of the fixed prefix. A scan of that prefix
                    // followed by "ABC123" becomes "ABC123", and a code without the prefix is kept
                    // unchanged.
                    barcode_edit.setText(barcodeStr
                            .replace("http://weixin.qq.com/r/ikychD-Ef2IArXvn9xmY?",
                                    ""));
                }
            });

            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The on-screen back button logs out instead of just finishing, the same as
            // onBackPressed.
            case R.id.btn_back:
                logout();
                break;
            case R.id.barcode_bind:

                // getText().toString() gives an empty string rather than null for an empty field,
                // so the equals check is what rejects blank input.
                String obdId = barcode_edit.getText().toString();

                if (obdId == null || obdId.equals("")) {
                    Toast.makeText(this, "设备号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    bindOBD(obdId);
                }
                break;
            default:
                break;
        }

    }

    public void bindOBD(String obdId) {
        // The HUD is dismissed first thing in the handler, so it closes on every outcome,
        // including exceptions.
        final ProgressHUD hud = ProgressHUD.show(this, "", true, false, null);

        BindOBDRequestModel mode = new BindOBDRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        // The sent code is whatever is in the text field, either scanned or typed by hand.
        mode.setObdId(obdId);

        BindOBDRequest request = new BindOBDRequest(mode);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                hud.dismiss();
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            // 接口返回错误信息
                            Helpers.errorAlert(BarcodeScanActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {
                            // The stored id comes from the server's reply, not from the text the
                            // user sent.
                            String oBDid = request.getResponseObject().getString("obdId");

                            // 设置obdId
                            MainActivity.sharedInstance().setOBDId(oBDid);

                            UserModel.getInstance().setmOBDid(oBDid);
                            // save persists the new id, so it is still there after a restart.
                            UserModel.getInstance().save();

                            //绑定成功跳转到 绑定车辆界面
                            Intent intent = new Intent(BarcodeScanActivity.this, BindCarActivity.class);
                            startActivity(intent);
                            // Finishing removes the scanner from the back stack, so going back
                            // from BindCarActivity does not return here.
                            finish();
                        }

                    } catch (Exception e) {
                        // A reply missing "success" or "obdId" is only printed, and the user stays
                        // on this screen with no alert.
                        e.printStackTrace();
                    }
                } else {
                    // 接口返回错误信息
                    Helpers.errorAlert(BarcodeScanActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(BarcodeScanActivity.this);
    }


    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // Runtime requests exist only from API 23 on. Below that the permission is granted at
        // install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            // On grant, a new CameraManage replaces the current one, with the same listener.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户允许该权限
                cameraManage = new CameraManage(barcode_surfaceView, BarcodeScanActivity.this);
                cameraManage.setScanSuccessListener(new CameraManage.OnScanSuccessListener() {
                    @Override
                    public void onScanSuccess(String barcodeStr) {
                        barcode_edit.setText(barcodeStr.replace("http://weixin.qq.com/r/ikychD-Ef2IArXvn9xmY?", ""));
                    }
                });
            } else {
                //用户拒绝了该权限
                finish();
            }
        }
    }


    /**
     * 注销账号
     */
    private void logout() {
        // The logout request carries only the current appId.
        LogoutRequestModel mode = new LogoutRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        LogoutRequest logoutRequest = new LogoutRequest(mode);
        logoutRequest.setUseEncryption(true);
        logoutRequest.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");

                        // A success of false only adds an alert. The local logout, the Login start
                        // and the exit still run after it.
                        if (!success) {
                            // 接口返回错误信息
                            Helpers.errorAlert(BarcodeScanActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }

                        // 注销清楚appId ，正式退出
                        UserModel.getInstance().setmAppId(-1);
                        UserModel.getInstance().setSecretKey("");
                        UserModel.getInstance().setmDeviceToken("");

                        UserModel.getInstance().logout();


                        // Login is started before System.exit(0) ends the whole process, including
                        // this activity.
                        Intent i = new Intent(BarcodeScanActivity.this, Login.class);
                        startActivity(i);
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 接口返回错误信息
                    Helpers.errorAlert(BarcodeScanActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        logoutRequest.executeRequest(BarcodeScanActivity.this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key always goes through logout and never simply closes
        // the screen.
        logout();
    }

}
