/*
 * Lets a signed-in user bind a vehicle. The plate is split into a province abbreviation, chosen
 * from a dialog, and the remaining characters, which are typed in; a 17-character frame number is
 * also entered. On creation it asks the server for any car already bound to the current app id,
 * and when both plate and frame number come back it pre-fills the fields. Submitting validates the
 * input, sends an encrypted upload and, on success, replaces this screen with BindDeviceActivity.
 * The back key is swallowed, so the only ways off this screen are a successful upload or the
 * top-left button, which logs out and ends the process.
 */
package com.zendatix.cpic.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.MainSexangleAdapter;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetBindeCarRequestModel;
import com.zendatix.cpic.models.requestModels.LogoutRequestModel;
import com.zendatix.cpic.models.requestModels.MyCarRequestMode;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.LogoutRequest;
import com.zendatix.cpic.requests.MyBindeCarRequest;
import com.zendatix.cpic.requests.MyCarUploadRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BindCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * chenumber_sheng_tv shows the chosen province abbreviation, or the placeholder "省" until one
     * is picked; uploadCar rejects that placeholder.
     */
    private TextView txt_title,chenumber_sheng_tv;
    private ImageButton ib_left;
    private Button bt_uploud;
    private EditText chenumber_et,et_chejiahao;
    private MainSexangleAdapter adapter;
    private CustomListView sexangleView;
    /**
     * Province abbreviations that back the picker; the list is created on first use and refilled
     * each time the picker opens again.
     */
    private List<String> list = null;
    /**
     * Holds the most recently shown picker; a new dialog is built every time the province view is
     * tapped.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initData later writes
        // into those views from its response handler.
        setContentView(R.layout.activity_bindcar);
        initView();
        initData();
    }

    private void initData() {
        // Asks for the car already bound to this app id; the form stays empty if nothing usable
        // comes back.
        GetBindeCarRequestModel getBindeCarRequestModel = new GetBindeCarRequestModel();
        getBindeCarRequestModel.setAppid(UserModel.getInstance().getmAppId());
        final MyBindeCarRequest requestMyBindeCar = new MyBindeCarRequest(getBindeCarRequestModel);
        // Cancelling the progress dialog cancels the pending request, so the handler below may
        // then never run.
        final ProgressHUD progressHUD = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestMyBindeCar.cancelRequest();
            }
        });
        requestMyBindeCar.setUseEncryption(true);
        requestMyBindeCar.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                // The spinner is dismissed before any check, so it never stays on screen after a
                // response, valid or not.
                progressHUD.dismiss();
                if (Helpers.isRequestValid(request)) {
                    Boolean success = request.getResponseObject().getBoolean("success");
                    if (success) {
                        String chepai = request.getResponseObject().getString("carNo");
                        String chejia = request.getResponseObject().getString("vCode");
                        // Prefill needs both values; for example, carNo "京A12345" puts "京" in the
                        // province view and "A12345" in the plate field.
                        if (!Helpers.isEmpty(chejia)&&!Helpers.isEmpty(chepai)){
                            chenumber_sheng_tv.setText(chepai.substring(0,1));
                            chenumber_et.setText(chepai.substring(1));
                            et_chejiahao.setText(chejia);
                            // The submit button is relabelled so an already-bound user confirms
                            // the details rather than entering them; the click still goes through
                            // uploadCar.
                            bt_uploud.setText("车辆信息确认");
                        }
                    } else {
                        // This alert appears only for a valid response whose success flag is
                        // false; an invalid request produces no message here.
                        Helpers.errorAlert(BindCarActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    }
                }
            }
        });
        requestMyBindeCar.executeRequest(getApplicationContext());
    }

    //初始化控件
    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("绑定车辆");
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_left.setOnClickListener(this);
        chenumber_sheng_tv = (TextView) findViewById(R.id.chenumber_sheng_tv);
        chenumber_sheng_tv.setOnClickListener(this);
        chenumber_et = (EditText) findViewById(R.id.chenumber_et);
        et_chejiahao= (EditText) findViewById(R.id.et_chejiahao);
        bt_uploud = (Button) findViewById(R.id.bt_uploud);
        bt_uploud.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Three views route here: the province view opens the picker, the submit button uploads,
        // and the top-left button logs out.
        switch (v.getId()) {
            case R.id.chenumber_sheng_tv:
                showProvincePicker();
                break;
            case R.id.bt_uploud:
                uploadCar();
                break;
            case R.id.ib_left:
                logout();
                break;
        }
    }

    /*
     * 上传车辆信息
     */
    private void uploadCar() {
        // The checks run in order: province, plate, frame number empty, frame number length. The
        // first failure shows a toast and stops, and no request is built until all of them pass.
        String mSheng = chenumber_sheng_tv.getText().toString();
        if (TextUtils.isEmpty(mSheng) || "省".equals(mSheng)) {
            ToastUtils.showSafeToast(this, "请选择省简称");
            return;
        }
        String paizhao = chenumber_et.getText().toString();
        if (TextUtils.isEmpty(paizhao)) {
            ToastUtils.showSafeToast(this, "请输入汽车牌照号");
        } else {
            String chejia=et_chejiahao.getText().toString();
            if (TextUtils.isEmpty(chejia)){
                ToastUtils.showSafeToast(this,"请输入汽车车架号");
            }else if (chejia.trim().length()!=17){
                ToastUtils.showSafeToast(this,"请输入正确的车架号");
            }else {
                final MyCarRequestMode myCarRequestMode=new MyCarRequestMode();
                myCarRequestMode.setAppId(UserModel.getInstance().getmAppId());
                // The plate is sent as one string, so province "沪" plus "B12345" gives "沪B12345";
                // the typed part is not trimmed.
                myCarRequestMode.setCarNum(mSheng + paizhao);
                myCarRequestMode.setvCode(chejia.trim());
                final MyCarUploadRequest request = new MyCarUploadRequest(myCarRequestMode);
                request.setUseEncryption(true);
                final ProgressHUD progressHUD = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancelRequest();
                    }
                });
                request.setRequestHandler(new BaseRequest.RequestHandler() {
                    @Override
                    public void requestFinished(BaseRequest request) throws JSONException {
                        progressHUD.dismiss();
                        if (Helpers.isRequestValid(request)) {
                            Boolean success = request.getResponseObject().getBoolean("success");
                            if (success) {
                                // On success the user moves on to device binding, and this
                                // activity is finished so going back does not show the form again.
                                Intent intent = new Intent(BindCarActivity.this, BindDeviceActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            } else {
                                // A server-side failure keeps the user on the form with the
                                // entered values, so they can edit and resubmit.
                                Helpers.errorAlert(BindCarActivity.this, SDApplication.getAppContext().getString(R.string.error_text), "汽车信息上传失败，" + request.getErrorStatusMessage());
                            }

                        }
                    }
                });
                request.executeRequest(getApplicationContext());
            }

        }
    }

    /*
    * 弹出省份简称选择对话框
    */
    private void showProvincePicker() {
        dialog = new Dialog(this);
        // Tapping outside does not close the picker; choosing a province dismisses it in the item
        // handler.
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        // Window.requestFeature must be called before content is set, so the no-title request
        // comes before setContentView.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // The background is fully transparent so only the layout's own drawing shows, and the
        // width is MATCH_PARENT so the grid spans the screen while the height wraps its content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setContentView(R.layout.fragment_shengselect);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout(p.width, p.height);
        fillProvincePicker(dialog);
        dialog.show();

    }

    /*
     * 填充省份简称列表，选中后写入省份控件
     */
    private void fillProvincePicker(final Dialog dialog) {
        sexangleView = (CustomListView) dialog.findViewById(R.id.sexangleView);
        // Clearing before the additions keeps the list at 31 entries however often the picker
        // opens; without it, each open would append duplicates.
        if (list == null) {
            list = new ArrayList<String>();
        } else {
            list.clear();
        }
        list.add("京");
        list.add("津");
        list.add("沪");
        list.add("渝");
        list.add("冀");
        list.add("豫");
        list.add("云");
        list.add("辽");
        list.add("晋");
        list.add("湘");
        list.add("皖");
        list.add("鲁");
        list.add("鄂");
        list.add("苏");
        list.add("浙");
        list.add("赣");
        list.add("新");
        list.add("桂");
        list.add("甘");
        list.add("黑");
        list.add("蒙");
        list.add("陕");
        list.add("吉");
        list.add("闽");
        list.add("贵");
        list.add("粤");
        list.add("青");
        list.add("藏");
        list.add("川");
        list.add("宁");
        list.add("琼");
        // A new adapter wraps the refilled list for the freshly inflated view inside this dialog.
        adapter = new MainSexangleAdapter(this, list);
        sexangleView.setDividerHeight(10);
        sexangleView.setDividerWidth(10);
        sexangleView.setAdapter(adapter);
        sexangleView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the same list the adapter shows, so the tapped cell's text
                // lands in the province view and then passes uploadCar's placeholder check.
                chenumber_sheng_tv.setText(list.get(position));
                dialog.dismiss();// 去掉dialog
            }
        });
    }

    private void logout() {
        // Asks the server to end the session. Whenever the response is valid, the local
        // credentials are wiped even if the server reports failure; in that case the error alert
        // is shown first.
        LogoutRequestModel logoutRequestModel = new LogoutRequestModel();
        logoutRequestModel.setAppId(UserModel.getInstance().getmAppId());
        LogoutRequest request = new LogoutRequest(logoutRequestModel);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {

                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");

                        if (!success) {
                            Helpers.errorAlert(BindCarActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }
                        // App id -1 plus an empty secret key and device token reset the shared
                        // UserModel before its own logout call.
                        UserModel.getInstance().setmAppId(-1);
                        UserModel.getInstance().setSecretKey("");
                        UserModel.getInstance().setmDeviceToken("");
                        UserModel.getInstance().logout();
                        Intent intent = new Intent(BindCarActivity.this, Login.class);
                        startActivity(intent);
                        // Starts Login and then terminates the whole process with status 0; an
                        // invalid response skips all of this and only shows an alert.
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Helpers.errorAlert(BindCarActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }

    /**
     * This empty override disables the back key on this screen.
     */
    @Override
    public void onBackPressed() {

    }

}
