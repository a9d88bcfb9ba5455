package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.WeizhangListActivity;

/**
 * Car-life tab (bt_weizhang): its entries open the car services; 违章查询 opens the user's cars for
 * the violation query (WeizhangListActivity).
 */
public class CarLifeFrangment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_life, container, false);
        view.findViewById(R.id.bt_weizhang_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WeizhangListActivity.class));
            }
        });
        return view;
    }
}
