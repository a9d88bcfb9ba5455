/*
 * Shows the devices in BluetoothAccessManager's allowed list and lets the user remove one with a
 * long press and a confirmation dialog. A confirmed removal passes the device to swapDevice on
 * both BluetoothAccessManager and BleListenerManager, and then reflushLogic brings scanning and
 * journey state in line with the new list. The add button opens BluetoothOptions2Fragment. Changes
 * made there reach this screen through the RefreshBLEListReceive broadcast and through show() on
 * resume. Both managers' refreshDevices are called before the view is built.
 */
package com.zendatix.cpic.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.adapters.AllowedListAdapter;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.core.BleListenerManager;
import com.zendatix.cpic.core.BleScannerManagerForFive;
import com.zendatix.cpic.core.BleScannerManagerForFour;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.ToastUtils;
import com.evvirix.zendatix.journey.JourneyManager;

import java.util.ArrayList;

/**
 * The view fields are assigned in onCreateView, and show() and reflushLogic depend on them, so
 * neither may run before the view exists.
 */
public class BluetoothOptions1Fragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "BluetoothOptions1Fragment";
    View view;
    ImageButton imgbtn_left;
    private TextView txt_title;
    ImageButton add_bluetooth;
    private RelativeLayout bluetooth_allowed_rl, bluetooth_allowed_rl_null;

    AllowedListAdapter allowedListAdapter;
    private ListView bluetooth_list;
    /**
     * Kept in a field so onDestroyView unregisters the same instance that onCreateView registered.
     */
    private RefreshBLEListReceive mRefreshBLEListReceive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered on every onCreateView and unregistered in onDestroyView. The
        // action string must match the one BluetoothOptions2Fragment broadcasts.
        mRefreshBLEListReceive = new RefreshBLEListReceive();
        getActivity().registerReceiver(mRefreshBLEListReceive, new IntentFilter("RefreshBLEListReceive"));

        // Both managers are refreshed before inflating, so the adapter created below is built
        // after the refresh.
        BluetoothAccessManager.sharedManager().refreshDevices();
        BleListenerManager.sharedManager().refreshDevices();
        view = inflater.inflate(R.layout.fragment_bluetooth_option1, container, false);
        imgbtn_left = (ImageButton) view.findViewById(R.id.ib_left);
        imgbtn_left.setOnClickListener(this);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        add_bluetooth = (ImageButton) view.findViewById(R.id.add_bluetooth);
        add_bluetooth.setOnClickListener(this);
        bluetooth_allowed_rl = (RelativeLayout) view.findViewById(R.id.bluetooth_allowed_rl);
        bluetooth_allowed_rl_null = (RelativeLayout) view.findViewById(R.id.bluetooth_allowed_rl_null);
        bluetooth_list = (ListView) view.findViewById(R.id.lv_bluetooth_list);
        // The adapter is created once per view; later changes are shown with notifyDataSetChanged,
        // not by replacing it.
        allowedListAdapter = new AllowedListAdapter(getActivity());

        bluetooth_list.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        bluetooth_list.setDividerHeight(2);
        bluetooth_list.setAdapter(allowedListAdapter);
        // A plain tap only shows a hint toast; removing a device needs the long press below.
        bluetooth_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtils.showSafeToast(getActivity(), "长按删除蓝牙设备");
            }


        });

        bluetooth_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { //移除蓝牙
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("是否移除当前蓝牙设备");

                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The position is used directly as an index into
                                // getAllowedBluetoothDevices() when the user confirms, so the row
                                // order shown must match that list's order.
                                BluetoothDevice bd = BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices().get(position);
                                // The same device is handed to both managers, so their lists are
                                // changed together.
                                BluetoothAccessManager.sharedManager().swapDevice(bd);
                                BleListenerManager.sharedManager().swapDevice(bd);
                                allowedListAdapter.notifyDataSetChanged();
                                // After the removal, scanning and journey state are brought in
                                // line with the shorter allowed list.
                                reflushLogic();
                            }
                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();


                            }
                        });
                builder.show();
                // Returning true consumes the long press, so the hint toast from onItemClick does
                // not also appear.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.LogMessage(TAG, " onResume");
        // Calling show() on every resume picks up devices added in BluetoothOptions2Fragment while
        // this screen was behind it.
        show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration and unregistration must stay one-to-one. Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered.
        getActivity().unregisterReceiver(mRefreshBLEListReceive);
    }

    /**
     * The title and layout visibility are chosen from whether the allowed list has any entries.
     * Only the non-empty branch notifies the adapter.
     */
    private void show() {
        if (BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices().size() > 0) {
            txt_title.setText("蓝牙列表");
            bluetooth_allowed_rl.setVisibility(View.VISIBLE);
            bluetooth_allowed_rl_null.setVisibility(View.VISIBLE);
            allowedListAdapter.notifyDataSetChanged();
        } else {
            txt_title.setText("添加蓝牙");
            bluetooth_allowed_rl.setVisibility(View.GONE);
            bluetooth_allowed_rl_null.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                Logger.LogMessage(TAG, " R.id.im_left");
                // The back button returns through MainActivity's fragment stack.
                MainActivity.sharedInstance().backFragment();
                break;
            case R.id.add_bluetooth:
                // Opens the screen for choosing further devices; its changes come back through the
                // broadcast and onResume.
                MainActivity.sharedInstance().showFragment(new BluetoothOptions2Fragment(), true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Reconciles BLE state with the allowed list. For example, with Bluetooth on, no journey
     * running and no connect, connection or scan in progress, it starts a scan. With a connection
     * but no journey, it starts a journey on the connected device. With a journey running, it
     * stops that journey and disconnects under the conditions below.
     */
    private void reflushLogic() {
        ArrayList<BluetoothDevice> mAllowedDevices = BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices();
        // With no allowed devices left, nothing is started or stopped, including a running
        // journey.
        if (mAllowedDevices.isEmpty()) {
            return;
        }
        // This runs before the Bluetooth-on check, so it is called even when Bluetooth is off.
        BluetoothAccessManager.sharedManager().startJourneyIfConnectedToADevice();
        if (Helpers.isBluetoothOn(getActivity())) {
            //判断是否开启journey
            if (!JourneyManager.isRunning()) {
                // A scan starts only when all three flags are false. For example, if the app is
                // trying to connect but is not yet connected, neither branch matches and nothing
                // happens.
                if (!Helpers.getIsBLETryingToConnect() && !Helpers.getIsConnectedBLE() && !Helpers.getIsBLEScanRunning()) {
                    // Picks the scanner by API level. SDK_INT 21 or higher uses
                    // BleScannerManagerForFive; for example, SDK_INT 19 uses
                    // BleScannerManagerForFour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BleScannerManagerForFive.sharedManager().startScanning();
                    } else {
                        BleScannerManagerForFour.sharedManager().startScanning();
                    }
                } else if (Helpers.getIsConnectedBLE()) {
                    // The connected device is read from the static
                    // BleListenerManager.mBluetoothLEConnected event.
                    BleListenerManager.sharedManager().startJourneyWithBLE(BleListenerManager.mBluetoothLEConnected.getDevice());
                }
            } else {
                // A running journey is stopped only when the connected device is no longer allowed
                // and the mode is 300.
                if (JourneyManager.isRunning() && Helpers.getIsConnectedBLE() &&
                        !mAllowedDevices.contains(BleListenerManager.mBluetoothLEConnected.getDevice()) && SDApplication.MYJOURNEYMODE == BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY) {
                    // The order is: stop the journey, then reset the mode, then disconnect.
                    JourneyManager.sharedManager().stopJourney();
                    // Once the mode moves off 300, a repeated call will not stop the journey or
                    // disconnect again.
                    SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
                    // The same API-level split as for scanning picks which manager disconnects.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BleScannerManagerForFive.sharedManager().disconnectDevice();
                    } else {
                        BleScannerManagerForFour.sharedManager().disconnectDevice();
                    }
                }
            }
        }
    }

    private class RefreshBLEListReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here, so only this action string triggers show().
            if (intent.getAction().equals("RefreshBLEListReceive")) {
                show();
            }
        }

    }

}
