package com.zendatix.cpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;

/**
 * Points and gift-money page. MainActivity only declares a field of this type.
 */
public class MoneyPointFrangment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_money_point, container, false);
    }
}
