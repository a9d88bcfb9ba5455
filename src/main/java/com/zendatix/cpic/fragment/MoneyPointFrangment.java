package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.MoneyDetailActivity;

/**
 * Gift-money page, opened from the points tab over it (back stack): PresentMoneyFrangment (the total
 * and its rows) in its layout, "明细" opens MoneyDetailActivity, the back button (a MenuButton) returns to the tab.
 */
public class MoneyPointFrangment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_point, container, false);
        view.findViewById(R.id.money_point_bt_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MoneyDetailActivity.class));
            }
        });
        return view;
    }
}
