/*
 * Collects a delivery address for a product exchange and submits it through two chained network
 * calls. On creation it reads the product id from the launching Intent and asks the server for the
 * saved address, which fills the four text fields. Confirming validates the fields and sends the
 * edited address. Only when that call reports success does it start the exchange request for the
 * stored product id and the user's area code. A successful exchange opens the order screen and
 * closes this one, while any failure shows an error alert and leaves the screen open.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.ExchangeGoodsRequestModel;
import com.zendatix.cpic.models.requestModels.ShopAddressEditRequestModel;
import com.zendatix.cpic.models.requestModels.ShopAddressQueryRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.ExchangeGoodsRequest;
import com.zendatix.cpic.requests.ShopAddressEditRequest;
import com.zendatix.cpic.requests.ShopAddressQueryRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;

public class ShopAddressActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "ShopAddressActivity";

    private EditText edit_userName,edit_tel,edit_address,edit_comment;

    private ImageButton btn_back;
    private Button btn_cancel,btn_ok;
    /**
     * The product to exchange, read from the "productId" Intent extra in initData and used only
     * once the address save succeeds. It is null if the extra was not supplied.
     */
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address);
        // initView must run before initData, because the address query's response handler writes
        // into the EditText fields that initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        edit_userName = (EditText)findViewById(R.id.edit_userName);
        edit_tel = (EditText)findViewById(R.id.edit_tel);
        edit_address = (EditText)findViewById(R.id.edit_address);
        edit_comment = (EditText)findViewById(R.id.edit_comment);
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    private void initData() {
        productId = getIntent().getStringExtra("productId");
        // The form is prefilled from the server as soon as the screen opens, so the user edits the
        // stored address rather than typing it from scratch.
        queryAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                editAddress();
                break;
            default:
                break;
        }
    }

    /**
     * Builds an encrypted query carrying the app id and device token from the UserModel singleton.
     * The handler first checks the request with Helpers.isRequestValid, then reads the JSON
     * "success" flag.
     */
    private void queryAddress(){
        ShopAddressQueryRequestModel model = new ShopAddressQueryRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        ShopAddressQueryRequest request = new ShopAddressQueryRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            // A false "success" flag reports the request's error status message,
                            // the same text the invalid-request branch below shows.
                            Helpers.errorAlert(ShopAddressActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }
                        else{
                            // The fields are set one by one, so a missing key throws part way
                            // through, for example after the address is set but before tel. The
                            // catch only prints the stack trace, so the form can stay partly
                            // filled with no alert.
                            edit_address.setText(request.getResponseObject().getString("address"));
                            edit_tel.setText(request.getResponseObject().getString("tel"));
                            edit_userName.setText(request.getResponseObject().getString("userName"));
                            edit_comment.setText(request.getResponseObject().getString("comment"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(ShopAddressActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }

    /**
     * Checks the fields in order and stops at the first problem with a toast: empty name, empty
     * phone, phone whose trimmed length is not 11, empty address, empty comment. For example "138
     * 0000 0000" has 13 characters after trim, which fails the length check even though it holds
     * 11 digits.
     */
    private void editAddress(){
        if(Helpers.isEmpty(edit_userName.getText().toString())){
            ToastUtils.showSafeToast(this, "姓名不能为空");
        }else if(Helpers.isEmpty(edit_tel.getText().toString())){
            ToastUtils.showSafeToast(this, "手机号不能为空");
        }else if(edit_tel.getText().toString().trim().length() != 11){
            ToastUtils.showSafeToast(this, "请输入正确的手机号码");
        }else if(Helpers.isEmpty(edit_address.getText().toString())){
            ToastUtils.showSafeToast(this, "地址不能为空");
        }else if(Helpers.isEmpty(edit_comment.getText().toString())){
            ToastUtils.showSafeToast(this, "备注不能为空");
        }else{
            // The four values are sent exactly as typed, without the trim used in the length
            // check, so leading or trailing spaces reach the server.
            ShopAddressEditRequestModel model = new ShopAddressEditRequestModel();
            model.setAppId(UserModel.getInstance().getmAppId());
            model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
            model.setAddress(edit_address.getText().toString());
            model.setTel(edit_tel.getText().toString());
            model.setUserName(edit_userName.getText().toString());
            model.setComment(edit_comment.getText().toString());
            ShopAddressEditRequest request = new ShopAddressEditRequest(model);
            request.setUseEncryption(true);
            request.setRequestHandler(new BaseRequest.RequestHandler() {
                @Override
                public void requestFinished(BaseRequest request) {
                    if (Helpers.isRequestValid(request)) {
                        try {
                            boolean success = request.getResponseObject().getBoolean("success");
                            if (!success) {
                                Helpers.errorAlert(ShopAddressActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            }
                            else{
                                // The exchange starts only after the address save succeeds, so the
                                // order is placed against the address just stored. The numeric
                                // area code becomes a string by concatenation with an empty
                                // string, so 12 is sent as "12".
                                exchangeGoods(productId,""+UserModel.getInstance().getAreaCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Helpers.errorAlert(ShopAddressActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    }
                }
            });
            request.executeRequest(this);
        }
    }

    /**
     * Sends the encrypted exchange request for the given product and area. On success it starts
     * ShopOrderActivity and finishes this screen, so pressing back does not return to the
     * submitted form. A false "success" or an invalid request shows the error status message in an
     * alert.
     */
    public void exchangeGoods(String productId,String area){
        ExchangeGoodsRequestModel model = new ExchangeGoodsRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setProductId(productId);
        model.setArea(area);
        ExchangeGoodsRequest request = new ExchangeGoodsRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(ShopAddressActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }
                        else{
                            Intent intent = new Intent(ShopAddressActivity.this, ShopOrderActivity.class);
                            startActivity(intent);
                            // finish() runs after startActivity, so the order screen replaces this
                            // one in the back stack.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(ShopAddressActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }
}
