/*
 * Car-life tab whose four buttons share one click handler, switched on the view id. Three of the
 * buttons start activities at once. The find button first requests the gift-money total, stores it
 * in the static PresentMoneyFrangment.PRESENT_MONEY, and only after the reply opens the find page.
 * The find page therefore opens one round trip after the tap.
 */
package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.CarLocationActivity;
import com.zendatix.cpic.activity.EFenceActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.WeizhangListActivity;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.PresentMoneyRequest;
import com.zendatix.cpic.utilities.Helpers;

/**
 * Car-life tab (bt_weizhang): the car's position, the electronic fence, the violation query's
 * cars (违章查询, WeizhangListActivity), and the find page, which
 * opens on top of this tab, back-stacked, through MainActivity.showFragment. The find page's header
 * shows PresentMoneyFrangment.PRESENT_MONEY, so the gift money is loaded into it before each opening.
 */
public class CarLifeFrangment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_life, container, false);
        // All four ids are registered to this fragment, and onClick tells them apart by id.
        view.findViewById(R.id.car_life_location).setOnClickListener(this);
        view.findViewById(R.id.car_life_efence).setOnClickListener(this);
        view.findViewById(R.id.car_life_find).setOnClickListener(this);
        view.findViewById(R.id.bt_weizhang_entry).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_life_location:
                startActivity(new Intent(getActivity(), CarLocationActivity.class));
                break;
            case R.id.car_life_efence:
                startActivity(new Intent(getActivity(), EFenceActivity.class));
                break;
            case R.id.bt_weizhang_entry:
                startActivity(new Intent(getActivity(), WeizhangListActivity.class));
                break;
            case R.id.car_life_find:
                // The app id and device token from UserModel identify the user to the server, and
                // encryption is switched on before the request is executed.
                PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
                mode.setAppId(UserModel.getInstance().getmAppId());
                mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
                PresentMoneyRequest request = new PresentMoneyRequest(mode);
                request.setUseEncryption(true);
                request.setRequestHandler(new BaseRequest.RequestHandler() {
                    @Override
                    public void requestFinished(BaseRequest request) {
                        if (Helpers.isRequestValid(request)) {
                            // optString keeps the previous total when the reply has no
                            // totalGiveMoney, so a reply without that field does not blank the
                            // find page's header.
                            PresentMoneyFrangment.PRESENT_MONEY = request.getResponseObject()
                                    .optString("totalGiveMoney", PresentMoneyFrangment.PRESENT_MONEY);
                        }
                        // The find page opens whether or not the request was valid; if no
                        // MainActivity instance is available when the reply arrives, nothing
                        // opens.
                        MainActivity main = MainActivity.sharedInstance();
                        if (main != null) {
                            main.showFragment(new FindFrangment(), true, false);
                        }
                    }
                });
                request.executeRequest(getActivity());
                break;
            default:
                break;
        }
    }
}
