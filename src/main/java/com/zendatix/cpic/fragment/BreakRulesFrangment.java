package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.WeizhangListActivity;
import com.zendatix.cpic.adapters.CarListAdapter;
import com.zendatix.cpic.models.CarAllbean;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.ThirdCarListRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.CarListRequest;
import com.zendatix.cpic.utilities.Helpers;

import org.json.JSONException;

/**
 * Traffic-violation page: the user's cars (CarListRequest); the button and a tap on a car open the
 * violation screens (WeizhangListActivity), where cars are added, edited, deleted and queried.
 */
public class BreakRulesFrangment extends BaseFragment {

    /**
     * Set by WeizhangAddCarActivity after a car was added or edited, so that the car list here is
     * reloaded (and the flag cleared) the next time it is shown.
     */
    public static boolean IS_ADD_NEW_CAR = false;

    private ListView mCarList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_break_rules, container, false);
        mCarList = (ListView) view.findViewById(R.id.lv_cars);
        mCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openCars();
            }
        });
        view.findViewById(R.id.bt_my_cars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCars();
            }
        });
        return view;
    }

    private void openCars() {
        startActivity(new Intent(getActivity(), WeizhangListActivity.class));
    }

    /** Back from the violation screens, where cars may have been deleted too: reload. */
    @Override
    public void onResume() {
        super.onResume();
        loadCars();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && IS_ADD_NEW_CAR) {
            loadCars();
        }
    }

    private void loadCars() {
        IS_ADD_NEW_CAR = false;
        ThirdCarListRequestModel model = new ThirdCarListRequestModel();
        model.appId = UserModel.getInstance().getmAppId();
        CarListRequest request = new CarListRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                if (isViewReady() && Helpers.isRequestValid(request) && request.getResponseObject().getBoolean("success")) {
                    CarAllbean cars = new Gson().fromJson(request.getResponseString(), CarAllbean.class);
                    mCarList.setAdapter(new CarListAdapter(getActivity(), cars.getCarList()));
                }
            }
        });
        request.executeRequest(getActivity().getApplicationContext());
    }
}
