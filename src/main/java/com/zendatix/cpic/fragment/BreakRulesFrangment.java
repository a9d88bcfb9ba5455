package com.zendatix.cpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;

/**
 * Traffic-violation page. MainActivity creates it (and hides it with the other tabs); its car list
 * is added by a later issue.
 */
public class BreakRulesFrangment extends BaseFragment {

    /**
     * Set by WeizhangAddCarActivity after a car was added or edited, so that the car list here is
     * reloaded (and the flag cleared) the next time it is shown.
     */
    public static boolean IS_ADD_NEW_CAR = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_break_rules, container, false);
    }
}
