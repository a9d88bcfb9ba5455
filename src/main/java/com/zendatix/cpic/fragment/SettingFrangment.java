package com.zendatix.cpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.utilities.Logger;

/**
 * Settings tab (bt_setting). "蓝牙设备" opens BluetoothOptions1Fragment on top of this tab,
 * back-stacked, through MainActivity.showFragment.
 */
public class SettingFrangment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "SettingFrangment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.setting_bluetooth).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_bluetooth:
                MainActivity main = MainActivity.sharedInstance();
                if (main == null) {
                    break;
                }
                // MainActivity's own instance, so that its tab switching hides and pops this one.
                if (main.mBluetoothOptions1Fragment == null) {
                    main.mBluetoothOptions1Fragment = new BluetoothOptions1Fragment();
                }
                Logger.LogMessage(TAG, "show BluetoothOptions1Fragment");
                main.showFragment(main.mBluetoothOptions1Fragment, true, true);
                break;
            default:
                break;
        }
    }
}
