package com.zendatix.cpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;

/**
 * Car-life tab (bt_weizhang): its services are added by later issues.
 */
public class CarLifeFrangment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_life, container, false);
    }
}
