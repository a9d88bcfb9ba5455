/*
 * Fetches the car's last reported position from the server, shows it as a single marker on a Baidu
 * map and fills an address label by reverse geocoding. On create, and on each tap of the refresh
 * image, getCarLocation sends an encrypted request carrying the user's app id. A good reply gives
 * raw GPS coordinates, which are converted to the map's coordinate system and then passed both to
 * the geocoder and to moveLocationOverlay. The geocoder answers later through
 * onGetReverseGeoCodeResult, which writes the address. Failed replies are mapped by error code to
 * different dialogs.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.OnlyCarLocationRequest;
import com.zendatix.cpic.utilities.Helpers;

public class CarLocationActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private final String TAG = CarLocationActivity.class.getSimpleName();

    private MapView efence_mapView;
    private ImageButton btn_back;
    private ImageView image_refresh;
    private TextView efence_address;
    private BaiduMap mBaiduMap;
    /**
     * Holds the one marker currently on the map, so each refresh can remove the previous marker
     * before adding the new one.
     */
    private Marker locationMarker;
    // 地址逆编码
    private GeoCoder mSearch = null;

    /**
     * Last raw GPS values from the server, before conversion; each successful fetch overwrites
     * them.
     */
    private double gpsLongitude;
    private double gpsLatitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);
        initView();
        // initView must run first, because the reply to the request started in initData uses the
        // map and the address label; initData also creates the geocoder before it starts the first
        // fetch.
        initData();
    }

    /**
     * The MapView is told of pause, resume and destroy so the map SDK can follow the activity's
     * lifecycle.
     */
    @Override
    protected void onPause() {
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
        mSearch.destroy();
        super.onDestroy();
    }

    private void initView() {
        efence_address = (TextView) findViewById(R.id.efence_address);
        efence_mapView = (MapView) findViewById(R.id.efence_mapView);
        mBaiduMap = efence_mapView.getMap();
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        image_refresh = (ImageView) findViewById(R.id.image_refresh);
        image_refresh.setOnClickListener(this);
    }

    private void initData() {
        // 实例化地理编码对象
        mSearch = GeoCoder.newInstance();
        // 设置地址监听
        mSearch.setOnGetGeoCodeResultListener(this);

        getCarLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.image_refresh:
                getCarLocation();
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    /**
     * When the lookup fails or returns nothing, the label keeps whatever text it showed before.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        } else {
            efence_address.setText(result.getAddress());
        }
    }

    /**
     * 用于显示定位我的位置
     *
     * @param mLocationLatLng 位置
     */
    void moveLocationOverlay(LatLng mLocationLatLng) {
        // 如果有定位点覆盖物则删除原定位点覆盖物
        if (locationMarker != null) {
            locationMarker.remove();
        }

        // 描径定位点覆盖物
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
        MarkerOptions option = new MarkerOptions().position(mLocationLatLng)
                .icon(bitmap);
        // 定位点从无到有的动画效果
        option.animateType(MarkerOptions.MarkerAnimateType.grow);
        // addOverlay returns the general Overlay type; the cast keeps it as a Marker so the next
        // call can remove it.
        locationMarker = (Marker) mBaiduMap.addOverlay(option);
        // 以动画方式更新地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres the map on the new point at zoom level 16 with an animated move, so each refresh
        // also recentres the view.
        builder.target(mLocationLatLng).zoom(16);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
    }

    public void getCarLocation() {
        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());

        OnlyCarLocationRequest request = new OnlyCarLocationRequest(requestModel);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        // Any JSON error here, such as a missing "gpsLongitude" or "gpsLatitude",
                        // lands in the catch below and is only logged, leaving the map and label
                        // unchanged.
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(CarLocationActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        } else {
                            gpsLongitude = request.getResponseObject().getDouble("gpsLongitude");
                            gpsLatitude = request.getResponseObject().getDouble("gpsLatitude");

                            // 坐标转换
                            CoordinateConverter converter = new CoordinateConverter();
                            // The server sends plain GPS coordinates, which must be converted to
                            // Baidu's coordinate system before drawing or the marker would sit off
                            // the true spot. LatLng takes latitude first, so the fields are passed
                            // in the reverse of the order they were read.
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(new LatLng(gpsLatitude, gpsLongitude));
                            LatLng desLatLng = converter.convert();

                            // 反向地理编码获取地址
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                            // 在地图上标注定位点
                            moveLocationOverlay(desLatLng);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // 错误码
                    int errorCode = request.getErrorStatusCode();
                    // Codes 701, 702 and 703 each get a two-button confirm dialog with the
                    // server's message; any other code gets a plain error alert.
                    switch (errorCode) {
                        case 701:
                            Helpers.confirmAlert(CarLocationActivity.this, "", request.getErrorStatusMessage(), "去绑定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(CarLocationActivity.this, BarcodeScanActivity.class);
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 702:
                        case 703:
                            // For 702 and 703 both listeners are empty, so the dialog only shows
                            // the message.
                            Helpers.confirmAlert(CarLocationActivity.this, "", request.getErrorStatusMessage(), "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        default:
                            Helpers.errorAlert(CarLocationActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            break;
                    }
                }
            }
        });
        request.executeRequest(this);
    }
}
