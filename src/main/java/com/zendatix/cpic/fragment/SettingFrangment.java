/*
 * Builds the settings tab's view and routes each row's click either to a fragment shown inside
 * MainActivity or to a separate activity. onCreateView wires every row to this fragment as the one
 * listener, and onClick picks the target by the clicked view's id. The Bluetooth fragment is
 * created lazily and kept in a MainActivity field.
 */
package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.AboutUsActivity;
import com.zendatix.cpic.activity.HelpCenter;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.SystemMessageActivity;
import com.zendatix.cpic.activity.UserSettingActivity;
import com.zendatix.cpic.utilities.Logger;

/**
 * Settings tab (bt_setting). "蓝牙设备" opens BluetoothOptions1Fragment on top of this tab,
 * back-stacked, through MainActivity.showFragment. The other rows open the account settings, the
 * system messages, the help centre and the about screen.
 */
public class SettingFrangment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag for the message written when the Bluetooth fragment is shown.
     */
    private final String TAG = "SettingFrangment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; container
        // is passed only so the layout gets its parent's layout params.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // All five rows share one listener. A new row needs both a setOnClickListener call here
        // and a case in onClick.
        view.findViewById(R.id.setting_bluetooth).setOnClickListener(this);
        view.findViewById(R.id.setting_account).setOnClickListener(this);
        view.findViewById(R.id.setting_message).setOnClickListener(this);
        view.findViewById(R.id.setting_help).setOnClickListener(this);
        view.findViewById(R.id.setting_about).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_bluetooth:
                MainActivity main = MainActivity.sharedInstance();
                // sharedInstance can return null, so this is checked. When it is null, the click
                // does nothing.
                if (main == null) {
                    break;
                }
                // MainActivity's own instance, so that its tab switching hides and pops this one.
                if (main.mBluetoothOptions1Fragment == null) {
                    // Created only on the first click and kept on MainActivity. Later clicks show
                    // the same instance again, with its state.
                    main.mBluetoothOptions1Fragment = new BluetoothOptions1Fragment();
                }
                Logger.LogMessage(TAG, "show BluetoothOptions1Fragment");
                main.showFragment(main.mBluetoothOptions1Fragment, true, true);
                break;
            case R.id.setting_account:
                // The remaining rows start plain intents with no extras, using the hosting
                // activity as the context.
                startActivity(new Intent(getActivity(), UserSettingActivity.class));
                break;
            case R.id.setting_message:
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            case R.id.setting_help:
                startActivity(new Intent(getActivity(), HelpCenter.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            // A click from any view not listed above is ignored.
            default:
                break;
        }
    }
}
