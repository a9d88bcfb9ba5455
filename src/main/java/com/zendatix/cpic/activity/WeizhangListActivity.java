/*
 * Lists the user's saved cars and lets them open, delete or add one. getAllCar reloads the list on
 * every onStart. Tapping a row calls getCarDetail, which copies the car's fields into a
 * ThirdGetNoWeizhangtRequestModel, stores it and the car id in AppModel, and opens
 * WeizhangShowActivity. A long press asks for confirmation and then calls deleteCar, which calls
 * getAllCar again on success. All three requests send the app id from UserModel, turn on
 * encryption, and show a cancellable ProgressHUD that the callback dismisses before doing anything
 * else.
 */
package com.zendatix.cpic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.CarListAdapter;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.CarAllbean;
import com.zendatix.cpic.models.Citybean;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.ThirdCarDeleteRequestModel;
import com.zendatix.cpic.models.requestModels.ThirdCarDetailRequestModel;
import com.zendatix.cpic.models.requestModels.ThirdCarListRequestModel;
import com.zendatix.cpic.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.CarDeleteRequest;
import com.zendatix.cpic.requests.CarDetailRequest;
import com.zendatix.cpic.requests.CarListRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WeizhangListActivity extends BaseActivity implements View.OnClickListener{

    ImageButton imgbtn_left;
    private ListView car_listview;
    CarAllbean allCar;
    CarListAdapter carListAdapter;
    /**
     * Starts empty so initView can bind an adapter before the first load. getAllCar replaces it
     * with the parsed list. Row clicks and deletes look up car ids here by position, so it must
     * stay the list the current adapter shows.
     */
    List<CarAllbean.CarListBean> list = new ArrayList<>();
    private Button          btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_carlist);
        initView();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refetches the list each time the screen becomes
        // visible. For example, returning from WeizhangAddCarActivity shows the new car without
        // any result callback.
        getAllCar();
    }

    /**
     * The list is replaced only when the request is valid and the response has success set to
     * true. With success false an error alert shows the server's message; with an invalid request
     * this callback shows nothing.
     */
    private void getAllCar(){
        ThirdCarListRequestModel third = new ThirdCarListRequestModel();
        third.appId = UserModel.getInstance().getmAppId();
        final CarListRequest request = new CarListRequest(third);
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

                if (Helpers.isRequestValid(request)) {
                    // getBoolean throws JSONException when the key is absent. requestFinished
                    // declares that exception and passes it to its caller instead of catching it
                    // here.
                    Boolean success = request.getResponseObject().getBoolean("success");
                    if (success) {
                        Gson gson = new Gson();

                        // The whole response string is parsed into CarAllbean, and its car list
                        // becomes the new list field together with a fresh adapter.
                        allCar = gson.fromJson(request.getResponseString(), CarAllbean.class);
                        list = allCar.getCarList();
                        carListAdapter = new CarListAdapter(WeizhangListActivity.this,list);
                        car_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
                        car_listview.setDividerHeight(2);
                        car_listview.setAdapter(carListAdapter);

                    }else {

                        Helpers.errorAlert(WeizhangListActivity.this, SDApplication.getAppContext().getString(R.string.error_text), "获取汽车列表失败，" + request.getErrorStatusMessage());
                    }

                }
            }
        });
        request.executeRequest(getApplicationContext());
    }

    private void initView() {
        imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
        imgbtn_left.setOnClickListener(this);

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        car_listview = (ListView) findViewById(R.id.lv_bluetooth_list);
        carListAdapter = new CarListAdapter(WeizhangListActivity.this,list);
        car_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        car_listview.setDividerHeight(2);
        car_listview.setAdapter(carListAdapter);
        car_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps to the car at the same index in list, whose id drives the
                // detail request.
                getCarDetail(list.get(position).getCarId());
            }
        });
        car_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // 长按删除操作，先确认
                AlertDialog.Builder builder = new AlertDialog.Builder(WeizhangListActivity.this);
                builder.setMessage("是否删除此车辆信息？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is captured when the dialog is built, but the car id is
                        // read from list only when the user confirms.
                        deleteCar(list.get(position).getCarId());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the ordinary item click and its
                // detail request do not also fire.
                return true;
            }
        });
    }

    // 查看车辆详情
    private void getCarDetail(final int id){

        // id is final so the callback can store it in AppModel.carId after a successful response.
        ThirdCarDetailRequestModel third = new ThirdCarDetailRequestModel();
        third.appId = UserModel.getInstance().getmAppId();
        third.carId = id;
        final CarDetailRequest request = new CarDetailRequest(third);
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

                if (Helpers.isRequestValid(request)) {
                    Boolean success = request.getResponseObject().getBoolean("success");
                    // Every field is read with getString, which throws on a missing key. If any
                    // one is absent, nothing is stored and the next screen does not open. A false
                    // success flag also ends here silently, with no alert.
                    if (success) {
                        ThirdGetNoWeizhangtRequestModel model = new ThirdGetNoWeizhangtRequestModel();
                        model.carno = request.getResponseObject().getString("carNo");
                        model.cartype = request.getResponseObject().getString("carType");
                        // The city is rebuilt as a bare ListBean with only name and apikey set,
                        // from cityName and cityCode. This is the same type the city selection
                        // screen stores as its chosen entry.
                        model.listBean = new Citybean.DataBean.ListBean();
                        model.listBean.setName(request.getResponseObject().getString("cityName"));
                        model.listBean.setApikey(request.getResponseObject().getString("cityCode"));
                        model.ecode = request.getResponseObject().getString("eCode");
                        model.vcode = request.getResponseObject().getString("vCode");
                        model.owner = request.getResponseObject().getString("owner");
                        model.idnum = request.getResponseObject().getString("idNum");
                        model.regcertcode = request.getResponseObject().getString("regcertCode");
                        model.uname = request.getResponseObject().getString("uName");
                        model.pwd = request.getResponseObject().getString("pwd");
                        // The data is handed over through AppModel and not through Intent extras,
                        // so it must be stored before startActivity.
                        AppModel.getInstance().noWeizhangtRequestModel = model;
                        AppModel.getInstance().carId = id;
                        Intent intent = new Intent(WeizhangListActivity.this,WeizhangShowActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });
        request.executeRequest(getApplicationContext());

    }

    // 删除车辆
    private void deleteCar(int id){

        // Deletion goes by car id plus the user's app id, with the same encrypted request pattern
        // as the detail call.
        ThirdCarDeleteRequestModel third = new ThirdCarDeleteRequestModel();
        third.appId = UserModel.getInstance().getmAppId();
        third.carId = id;
        final CarDeleteRequest request = new CarDeleteRequest(third);
        final ProgressHUD progressHUD = ProgressHUD.show(this, "加载中...", true, true, new DialogInterface.OnCancelListener() {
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

                if (Helpers.isRequestValid(request)) {
                    Boolean success = request.getResponseObject().getBoolean("success");
                    if (success) {
                        // After a delete the whole list is reloaded from the server rather than
                        // the row being removed locally, so the screen shows the server's state.
                        getAllCar();
                    }else {

                        // A refused delete leaves the current list untouched and only reports the
                        // server's message.
                        Helpers.errorAlert(WeizhangListActivity.this, SDApplication.getAppContext().getString(R.string.error_text), "删除失败，" + request.getErrorStatusMessage());
                    }
                }
            }
        });
        request.executeRequest(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            //添加车辆
            case R.id.btn_add:
                // The add screen is launched with the int extra type_into set to 10. No result is
                // awaited, because onStart reloads the list when this screen returns.
                Intent intent = new Intent(SDApplication.getAppContext(), WeizhangAddCarActivity.class);
                intent.putExtra("type_into", 10);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
