/*
 * On creation, requests the user's bound-car details and writes the carNo and vCode values into
 * two text views. The back icon and the bottom button both close the screen. A cancellable
 * progress dialog covers the encrypted request, and cancelling the dialog cancels the request. The
 * handler always dismisses the dialog first, then fills the fields on success or shows an alert
 * with the status message when success is false.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetBindeCarRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.MyBindeCarRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;

import org.json.JSONException;

public class MyCarData extends BaseActivity {

    private ImageButton ib_left;
    private Button bt_back;
    private TextView txt_title;
    private TextView tv_carID;
    private TextView tv_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycardata);
        // initView must come first because the request handler writes into tv_carID and tv_frame,
        // which initView assigns.
        initView();
        initData();
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("车辆信息");

        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCarData.this.finish();
            }
        });
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCarData.this.finish();
            }
        });
        tv_carID = (TextView) findViewById(R.id.tv_carID);
        tv_frame = (TextView) findViewById(R.id.tv_frame);
    }

    private void initData() {
        GetBindeCarRequestModel model = new GetBindeCarRequestModel();
        model.setAppid(UserModel.getInstance().getmAppId());
        final MyBindeCarRequest request = new MyBindeCarRequest(model);
        final ProgressHUD progressHUD = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancelRequest();
            }
        });
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                progressHUD.dismiss();
                // When the request is not valid, the only visible effect is the dismissed dialog,
                // and both fields keep their layout defaults.
                if (Helpers.isRequestValid(request)) { //如果请求正常
                    // getBoolean returns a primitive that is boxed here and unboxed again in the
                    // test, so isSuccess is never null.
                    Boolean isSuccess = request.getResponseObject().getBoolean("success");
                    if (isSuccess) {
                        String chepai = request.getResponseObject().getString("carNo");
                        String chejia = request.getResponseObject().getString("vCode");
                        tv_carID.setText(chepai);
                        tv_frame.setText(chejia);
                    } else {
                        Helpers.errorAlert(MyCarData.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    }
                }
            }
        });
        // Unlike the other requests in these screens, this one is executed with the application
        // context rather than the activity.
        request.executeRequest(this.getApplicationContext());
    }
}
