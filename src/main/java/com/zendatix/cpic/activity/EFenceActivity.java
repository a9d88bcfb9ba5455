/*
 * Shows the vehicle's electronic fence on a Baidu map and lets the user switch it on with a chosen
 * range or switch it off. On creation it asks the server for the fence location, then stores the
 * coordinates, address, on/off flag and range in fields and draws them with drawCircle. The toggle
 * button reads that shared flag: when off it reveals the range panel, whose confirm button calls
 * openEFence, and when on it calls closeEFence. Each request's callback updates the flag, button
 * label and map itself rather than fetching the location again.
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
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.EFenceCloseRequestModel;
import com.zendatix.cpic.models.requestModels.EFenceGetLocationRequestModel;
import com.zendatix.cpic.models.requestModels.EFenceOpenRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.EFenceCloseRequest;
import com.zendatix.cpic.requests.EFenceGetLocationRequest;
import com.zendatix.cpic.requests.EFenceOpenRequest;
import com.zendatix.cpic.utilities.Helpers;

public class EFenceActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = EFenceActivity.class.getSimpleName();
    private LinearLayout r_range;
    private Button efence_open_close;
    private Button btn_cancel;
    private Button btn_ensure;
    private Button btn_1500;
    private Button btn_1000;
    private Button btn_500;
    private ImageButton btn_back;
    private TextView efence_address;
    private MapView efence_mapView;
    private BaiduMap mBaiduMap;
    /**
     * Coordinate pair from the location response that drawCircle places on the map; openEFence
     * also sends it back with the open request.
     */
    private double longitude;
    private double latitude;
    /**
     * Second coordinate pair from the same response; it is never drawn and is only forwarded in
     * the open request.
     */
    private double gpsLongitude;
    private double gpsLatitude;
    /**
     * Address text from the location response; openEFence refuses to run while it is null or
     * empty.
     */
    private String address;
    private Marker locationMarker;
    /**
     * Fence state as last reported or set: "0" means off and "1" means on. The starting "2"
     * matches neither, so the toggle button only shows a toast until a location response has set a
     * real value.
     */
    private String flag = "2";
    /**
     * Range sent by openEFence and drawn after a successful open; stays "1000" if the user
     * confirms without picking a range.
     */
    private String currentRange = "1000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_efence);

        initView();
        initData();
    }

    @Override
    protected void onPause() {
        // The MapView gets the activity's pause, resume and destroy calls so the map follows the
        // screen's lifecycle.
        efence_mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        efence_mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        efence_mapView.onDestroy();
        // Once destroyed the view reference is dropped, so no lifecycle method may touch
        // efence_mapView after this point.
        efence_mapView = null;
        super.onDestroy();
    }

    private void initView() {
        r_range = (LinearLayout) findViewById(R.id.r_range);
        efence_open_close = (Button) findViewById(R.id.efence_open_close);
        efence_open_close.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(this);
        btn_1500 = (Button) findViewById(R.id.btn_1500);
        btn_1500.setOnClickListener(this);
        btn_1000 = (Button) findViewById(R.id.btn_1000);
        btn_1000.setOnClickListener(this);
        btn_500 = (Button) findViewById(R.id.btn_500);
        btn_500.setOnClickListener(this);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        efence_address = (TextView) findViewById(R.id.efence_address);
        efence_mapView = (MapView) findViewById(R.id.efence_mapView);
        // Cached map handle that drawCircle and moveLocationOverlay draw on.
        mBaiduMap = efence_mapView.getMap();

    }

    private void initData() {
        // Runs as soon as the view is built, so the fence state comes from the server and not from
        // the defaults above.
        getEFenceLocation();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.efence_open_close:
                // Off: show the range panel, and the request is only sent from its confirm button.
                // On: close straight away with no confirmation. Any other flag value, including
                // the initial "2", only shows a toast.
                if (flag.equals("0")) {
                    r_range.setVisibility(View.VISIBLE);
                } else if (flag.equals("1")) {
                    closeEFence();
                } else {
                    Toast.makeText(this, "暂无车辆信息，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_cancel:
                // Hides the panel but keeps whatever range was picked, so reopening the panel
                // keeps the earlier choice.
                r_range.setVisibility(View.GONE);
                break;

            case R.id.btn_ensure:
                r_range.setVisibility(View.GONE);
                // The panel is hidden before the request, so it stays closed even if openEFence's
                // guard stops the request.
                openEFence();
                break;

            case R.id.btn_1500:
                // Each range button only sets currentRange and highlights itself while graying the
                // other two; nothing reaches the server until the confirm button is pressed.
                currentRange = "1500";
                btn_1500.setTextColor(getResources().getColor(R.color.colorHome));
                btn_1000.setTextColor(getResources().getColor(R.color.colorfrontgray));
                btn_500.setTextColor(getResources().getColor(R.color.colorfrontgray));
                break;

            case R.id.btn_1000:
                currentRange = "1000";
                btn_1500.setTextColor(getResources().getColor(R.color.colorfrontgray));
                btn_1000.setTextColor(getResources().getColor(R.color.colorHome));
                btn_500.setTextColor(getResources().getColor(R.color.colorfrontgray));
                break;

            case R.id.btn_500:
                currentRange = "500";
                btn_1500.setTextColor(getResources().getColor(R.color.colorfrontgray));
                btn_1000.setTextColor(getResources().getColor(R.color.colorfrontgray));
                btn_500.setTextColor(getResources().getColor(R.color.colorHome));
                break;
            default:
                break;
        }
    }


    /**
     * 移动到某位置覆盖物（其实是删除原位置覆盖物，再添加一个新覆盖物到地图中）
     */
    void moveLocationOverlay(double latDouble, double lngDouble) {
        // Only one location marker is kept; the old one is removed before a new one is added at
        // the given point.
        if (locationMarker != null) {
            locationMarker.remove();
        }
        LatLng point = new LatLng(latDouble, lngDouble);
        BitmapDescriptor normalBitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
        MarkerOptions option = new MarkerOptions().position(point).icon(normalBitmap);
        option.animateType(MarkerOptions.MarkerAnimateType.grow);

        locationMarker = (Marker) mBaiduMap.addOverlay(option);

        MapStatus.Builder builder = new MapStatus.Builder();
        // Centers the camera on the marker at zoom 16 with an animation, so each redraw also
        // recenters the map.
        builder.target(point).zoom(16.0F);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public void getEFenceLocation() {
        // The lookup sends only the app id and device token from the shared UserModel; the server
        // identifies the vehicle from them.
        EFenceGetLocationRequestModel model = new EFenceGetLocationRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        EFenceGetLocationRequest request = new EFenceGetLocationRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        // A response can pass Helpers.isRequestValid and still carry
                        // success=false, which gets the same error alert as a failed request.
                        boolean success = request.getResponseObject().getBoolean("success");

                        if (!success) {
                            //error
                            Helpers.errorAlert(EFenceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {
                            // If any later key is missing the exception skips the drawing. For
                            // example, with no "flag" key the coordinates and address are already
                            // stored but the flag and map stay as before.
                            longitude = request.getResponseObject().getDouble("longitude");
                            latitude = request.getResponseObject().getDouble("latitude");
                            gpsLongitude = request.getResponseObject().getDouble("gpsLongitude");
                            gpsLatitude = request.getResponseObject().getDouble("gpsLatitude");
                            address = request.getResponseObject().getString("address");
                            // A flag other than "0" or "1" leaves the button label unchanged, and
                            // clicks on it then only show the toast.
                            flag = request.getResponseObject().getString("flag");
                            // The server's range string goes straight to drawCircle; an empty
                            // string draws the marker with no circle.
                            String range = request.getResponseObject().getString("range");

                            drawCircle(latitude, longitude, range);
                            efence_address.setText(address);
                            if (flag.equals("0")) {
                                efence_open_close.setText("打开电子围栏");
                            } else if (flag.equals("1")) {
                                efence_open_close.setText("关闭电子围栏");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    int statusCode = request.getErrorStatusCode();
                    // Status 701 offers to open BarcodeScanActivity. 702 and 703 show the server's
                    // message with two buttons that do nothing. Every other code gets a plain
                    // error alert.
                    switch (statusCode) {
                        case 701:
                            // Only the second listener acts, starting BarcodeScanActivity; the
                            // first only lets the dialog close.
                            Helpers.confirmAlert(EFenceActivity.this, "", request.getErrorStatusMessage(), "去绑定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(EFenceActivity.this, BarcodeScanActivity.class);
                                            startActivity(intent);
                                        }


                                    }
                            );
                            break;
                        case 702:
                        case 703:
                            // Both listeners are empty, so this dialog only shows the message.
                            Helpers.confirmAlert(EFenceActivity.this, "", request.getErrorStatusMessage(), "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            );
                            break;
                        default:
                            Helpers.errorAlert(EFenceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            break;
                    }
                }
            }
        });
        request.executeRequest(this);
    }

    public void openEFence() {
        // A coordinate of exactly 0 or an empty address counts as "no position yet", which holds
        // until getEFenceLocation has filled the fields.
        if (longitude == 0 || latitude == 0 || address == null || address.equals("")) {
            Toast.makeText(this, "暂无车辆位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        EFenceOpenRequestModel model = new EFenceOpenRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setAddress(address);
        // String concatenation turns the double into text, so a latitude of 31.25 is sent as
        // "31.25".
        model.setLatitude("" + latitude);
        model.setLongitude("" + longitude);
        model.setGpsLatitude("" + gpsLatitude);
        model.setGpsLongitude("" + gpsLongitude);
        model.setRange(currentRange);

        EFenceOpenRequest request = new EFenceOpenRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");

                        if (!success) {
                            //error
                            Helpers.errorAlert(EFenceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {
                            // On success the local state is updated directly: the flag becomes "1"
                            // and the circle is drawn with the range the user picked, not one
                            // returned by the server.
                            flag = "1";
                            drawCircle(latitude, longitude, currentRange);
                            efence_open_close.setText("关闭电子围栏");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(EFenceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }

    public void closeEFence() {
        EFenceCloseRequestModel model = new EFenceCloseRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        EFenceCloseRequest request = new EFenceCloseRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");

                        if (!success) {
                            //error
                            Helpers.errorAlert(EFenceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {
                            flag = "0";
                            // Passing an empty range makes drawCircle clear the map and redraw
                            // only the marker, which shows the fence as off.
                            drawCircle(latitude, longitude, "");
                            efence_open_close.setText("打开电子围栏");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(EFenceActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }

    private void drawCircle(double latitude, double longitude, String range) {
        // Clearing removes every overlay, including the old circle and marker, so each call draws
        // the whole scene again.
        mBaiduMap.clear();
        if (!Helpers.isEmpty(range)) {
            LatLng llCircle = new LatLng(latitude, longitude);
            OverlayOptions ooCircle = new CircleOptions().center(llCircle)
                    .radius(Integer.parseInt(range) * 6 / 10).stroke(new Stroke(5, 0xAA09D8A2))
                    .fillColor(0xAA4F4F4F);
            mBaiduMap.addOverlay(ooCircle);
        }
        // The marker is added after the circle so it draws above it, and the camera moves to the
        // vehicle on every redraw.
        moveLocationOverlay(latitude, longitude);
    }


}
