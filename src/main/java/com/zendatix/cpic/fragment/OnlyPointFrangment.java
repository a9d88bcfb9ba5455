/*
 * Points tab that keeps the usable-points figure in MainActivity rather than in the fragment.
 * loadPoint first shows the figure MainActivity already holds, then requests the points history.
 * On a valid reply it stores usableIntegral through setShopPoint and shows the figure again.
 * Resuming and being unhidden both trigger a load, so the figure refreshes each time the tab
 * returns.
 */
package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.BuyInsuranceActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.MoneyIntroduceActivity;
import com.zendatix.cpic.activity.PointDetailActivity;
import com.zendatix.cpic.activity.PointRankingActivity;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.PresentMoneyRequest;
import com.zendatix.cpic.utilities.Helpers;

import org.json.JSONException;

/**
 * Points tab (bt_money). Loads the usable points (the points history's usableIntegral) whenever the
 * activity resumes or the tab is shown, hands them to MainActivity.setShopPoint (the shop's balance)
 * and shows them, "--" while unknown. Its buttons open the points history (PointDetailActivity), the
 * ranking (PointRankingActivity), the gift money (MoneyPointFrangment, over this tab), the gift-money
 * withdrawal (MoneyIntroduceActivity) and the insurers' list (BuyInsuranceActivity).
 */
public class OnlyPointFrangment extends BaseFragment {

    /**
     * This view is written only by showPoint.
     */
    private TextView point_text_usable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_only_point, container, false);
        point_text_usable = (TextView) view.findViewById(R.id.point_text_usable);
        open(view, R.id.point_bt_detail, PointDetailActivity.class);
        open(view, R.id.point_bt_ranking, PointRankingActivity.class);
        // The gift-money page is a fragment shown through MainActivity.showFragment, so this cast
        // requires a MainActivity host.
        view.findViewById(R.id.point_bt_present_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(new MoneyPointFrangment(), true, true);
            }
        });
        open(view, R.id.point_bt_money_introduce, MoneyIntroduceActivity.class);
        open(view, R.id.point_bt_buy_insurance, BuyInsuranceActivity.class);
        return view;
    }

    /**
     * Each call binds one view id to starting one activity class; screen is final so the listener
     * can read it.
     */
    private void open(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPoint();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadPoint();
        }
    }

    private void loadPoint() {
        // The held value is shown first, so the text is not left blank while the request runs.
        showPoint();
        // Until the view exists, no request is sent.
        if (!isViewReady()) {
            return;
        }
        PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        PresentMoneyRequest request = new PresentMoneyRequest(mode);
        request.setUseEncryption(true);
        // The app id and device token body of PresentMoneyRequest is reused but sent to the
        // history endpoint; setUrl has to come before executeRequest.
        request.setUrl(BaseRequest.BASE_URL + "data/gethistoryintegral");
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                // The instanceof check also drops replies that arrive after the fragment has left
                // its activity, when getActivity() is null.
                if (Helpers.isRequestValid(request) && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setShopPoint(request.getResponseObject().getString("usableIntegral"));
                    // showPoint checks view readiness again, because the reply can come after the
                    // view is gone.
                    showPoint();
                }
            }
        });
        request.executeRequest(getActivity());
    }

    private void showPoint() {
        if (!isViewReady() || !(getActivity() instanceof MainActivity)) {
            return;
        }
        String point = ((MainActivity) getActivity()).getShopPoint();
        // A null or empty value shows the unknown placeholder; a value such as "120" is shown as
        // it is.
        point_text_usable.setText(Helpers.isEmpty(point) ? getString(R.string.frag_point_unknown) : point);
    }
}
