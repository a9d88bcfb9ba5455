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
import com.zendatix.cpic.utilities.Helpers;

/**
 * Points tab (bt_money). Shows the usable points MainActivity keeps (setShopPoint/getShopPoint),
 * or "--" while they are unknown; refreshed whenever the tab is shown. Its buttons open the gift-money
 * screen (MoneyIntroduceActivity) and the insurers' list (BuyInsuranceActivity).
 */
public class OnlyPointFrangment extends BaseFragment {

    private TextView point_text_usable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_only_point, container, false);
        point_text_usable = (TextView) view.findViewById(R.id.point_text_usable);
        open(view, R.id.point_bt_money_introduce, MoneyIntroduceActivity.class);
        open(view, R.id.point_bt_buy_insurance, BuyInsuranceActivity.class);
        return view;
    }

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
        showPoint();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showPoint();
        }
    }

    private void showPoint() {
        if (!isViewReady() || !(getActivity() instanceof MainActivity)) {
            return;
        }
        String point = ((MainActivity) getActivity()).getShopPoint();
        point_text_usable.setText(Helpers.isEmpty(point) ? getString(R.string.frag_point_unknown) : point);
    }
}
