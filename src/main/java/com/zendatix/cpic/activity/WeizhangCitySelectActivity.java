/*
 * Shows a list of top-level cities to pick from. The list comes from the shared AppModel cache
 * when it holds one; otherwise getCity fetches it over HTTP and caches it there. initView binds an
 * adapter to the current list and wires item clicks, and then onCreate either rebinds to the
 * cached list or calls getCity, whose callback parses the response with Gson and rebinds. A click
 * stores the chosen entry in AppModel.selecedListBean. Entries with sub-cities open
 * WeizhangCitySelectTwoActivity first, and this screen finishes in either case.
 */
package com.zendatix.cpic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.CityfirstListAdapter;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.models.Citybean;
import com.zendatix.cpic.models.requestModels.ThirdGetCitylistRequestModel;
import com.zendatix.cpic.requeststhirdparty.BaseRequestWeizhang;
import com.zendatix.cpic.requeststhirdparty.GetCitylistRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Encryption;
import com.zendatix.cpic.utilities.Helpers;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WeizhangCitySelectActivity extends BaseActivity implements View.OnClickListener{

    ImageButton         imgbtn_left;
    private ListView    city_listview;
    Citybean            citybean;
    CityfirstListAdapter cityfirstListAdapter;
    /**
     * Starts empty rather than null so initView can build an adapter before any data exists. Later
     * it is replaced together with the adapter, not filled in place, because the click handler
     * reads rows from this field by position.
     */
    List<Citybean.DataBean.ListBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcar_city);
        initView();
        // A non-null cache skips the network call entirely, so the list is fetched only while
        // AppModel.citybean is still unset.
        if (AppModel.getInstance().citybean != null) {
            citybean = AppModel.getInstance().citybean;
            // The list field is reassigned here as well as the adapter, because the item click
            // handler indexes into list rather than into the adapter.
            list = citybean.getData().getList();
            cityfirstListAdapter = new CityfirstListAdapter(WeizhangCitySelectActivity.this,list);
            city_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
            city_listview.setDividerHeight(2);
            city_listview.setAdapter(cityfirstListAdapter);
        }else{
            getCity();
        }
    }

    /**
     * Runs after setContentView so findViewById can resolve the views, and before either branch in
     * onCreate, since both branches use city_listview.
     */
    private void initView() {
        imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
        imgbtn_left.setOnClickListener(this);
        city_listview = (ListView) findViewById(R.id.lv_bluetooth_list);
        cityfirstListAdapter = new CityfirstListAdapter(WeizhangCitySelectActivity.this,list);
        city_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        city_listview.setDividerHeight(2);
        city_listview.setAdapter(cityfirstListAdapter);
        city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Citybean.DataBean.ListBean listbean = list.get(position);
                // An entry with a non-empty subcity list needs a second choice on the next screen.
                // A null entry, or one without sub-cities, goes to the else branch, so null can
                // end up stored as the selection.
                if (listbean != null && listbean.getSubcities() != null && listbean.getSubcities().size()>0) {
                    AppModel.getInstance().selecedListBean = listbean;
					Intent intent = new Intent(WeizhangCitySelectActivity.this, WeizhangCitySelectTwoActivity.class);
                    startActivity(intent);
                    // Finishing right after starting the second screen removes this one from the
                    // back stack, so leaving the second screen returns past this one.
                    finish();
                }else {
                    AppModel.getInstance().selecedListBean = listbean;
                    finish();
                }

            }
        });
    }

    /**
     * Builds a signed GET URL for the city list. The app id is URI-encoded before it goes into
     * url, and that encoded text is what gets hashed, so the signed query and the sent query match
     * character for character.
     */
    private void getCity(){

        ThirdGetCitylistRequestModel model = new ThirdGetCitylistRequestModel();
        model.appid = "YOUR_APP_ID";
        String url = "/citylist?appid="+ Encryption.uriEncode(model.appid);
        // sign = md5 of service path, query and secret
        String signSource = "/violation2"+url+"YOUR_SIGN_SECRET";
        String sign= Encryption.md5(signSource);
        // The sign is appended last, after the encoded query that it covers.
        String urlEnd = "http://chaweizhang3rdparty.eclicks.cn"+url+"&sign="+sign;
        final GetCitylistRequest request = new GetCitylistRequest(model);
        // Cancelling the progress dialog also cancels the request, so no callback rebinds the list
        // after the user backs out.
        final ProgressHUD progressHUD = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancelRequest();
            }
        });
        request.setUrl(urlEnd);
        request.setRequestHandler( new BaseRequestWeizhang.RequestHandler() {
            @Override
            public void requestFinished(BaseRequestWeizhang request) throws JSONException {
                progressHUD.dismiss();

                // Status 0 gets the generic server error alert. Any other status must also pass
                // Helpers.isRequestValid before the body is parsed; otherwise this callback does
                // nothing further.
                if (request.getHTTPStatusCode() == 0) {
                    Helpers.showServerError(WeizhangCitySelectActivity.this);
                } else {
                    if (Helpers.isRequestValid(request)) {
                        Gson gson = new Gson();

                        citybean = gson.fromJson(request.getResponseString(), Citybean.class);
                        // Caching the parsed result is what makes later openings take the non-null
                        // branch in onCreate and skip this request.
                        AppModel.getInstance().citybean = citybean;
                        list = citybean.getData().getList();
                        cityfirstListAdapter = new CityfirstListAdapter(WeizhangCitySelectActivity.this,list);
                        city_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
                        city_listview.setDividerHeight(2);
                        city_listview.setAdapter(cityfirstListAdapter);
                    }
                }
            }
        });
        request.executeRequest(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;

            default:
                break;
        }
    }

}
