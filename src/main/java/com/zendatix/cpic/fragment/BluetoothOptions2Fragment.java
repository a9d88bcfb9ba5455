/*
 * Lists blocked devices and allowed devices, both read from BluetoothAccessManager. A tap on a
 * blocked row, or a confirmed long press on an allowed row, passes that device to swapDevice on
 * both BluetoothAccessManager and BleListenerManager. notifylistview then rebuilds both lists, and
 * reflushLogic starts a scan or journey, or stops a journey when the connected device is no longer
 * allowed. A tap also broadcasts RefreshBLEListReceive so BluetoothOptions1Fragment redraws. A
 * BluetoothListUpdated EventBus event reloads both managers and redraws the lists.
 */
package com.zendatix.cpic.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.adapters.AllowedListAdapter;
import com.zendatix.cpic.adapters.BlockedListAdapter;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.core.BleListenerManager;
import com.zendatix.cpic.core.BleScannerManagerForFive;
import com.zendatix.cpic.core.BleScannerManagerForFour;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.events.BluetoothListUpdated;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;
import com.zendatix.cpic.utilities.UiUtilities;
import com.evvirix.zendatix.journey.JourneyManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Registers with EventBus in onCreateView and unregisters in onDestroy. Between the two, onEvent
 * may be called for BluetoothListUpdated.
 */
public class BluetoothOptions2Fragment extends BaseFragment implements View.OnClickListener {

    private TextView texttittle;
    private ImageButton imgbtn_left;
    private ListView lv_bluetooth;
    AllowedListAdapter allowedListAdapter;
    private LinearLayout allowed_ll;
    private ListView allowed_lv;
    private BlockedListAdapter blockedListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both managers are refreshed before the adapters are first built in notifylistview.
        BluetoothAccessManager.sharedManager().refreshDevices();
        BleListenerManager.sharedManager().refreshDevices();

        // EventBus of this library finds the handler by the method name onEvent, so renaming that
        // method would stop delivery.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_bluetooth_option2, container, false);

        imgbtn_left = (ImageButton) view.findViewById(R.id.ib_left);
        imgbtn_left.setOnClickListener(this);
        texttittle = (TextView) view.findViewById(R.id.txt_title);
        texttittle.setText("已知蓝牙设备");
        allowed_ll = (LinearLayout) view.findViewById(R.id.allowed_ll);
        lv_bluetooth = (ListView) view.findViewById(R.id.lv_bluetooth);

        // A tap on a blocked row acts at once, without a confirmation dialog.
        lv_bluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                System.out.println(position);
                // The position indexes getBlockedBluetoothDevices() directly, so the row order
                // must match that list.
                BluetoothDevice bd = BluetoothAccessManager.sharedManager().getBlockedBluetoothDevices().get(position);
                BluetoothAccessManager.sharedManager().swapDevice(bd);
                BleListenerManager.sharedManager().swapDevice(bd);
                // The lists are rebuilt before reflushLogic and before the broadcast, so this
                // screen reflects the change first.
                notifylistview();
                reflushLogic();
                //发送刷新显示通知
                getActivity().sendBroadcast(new Intent("RefreshBLEListReceive"));
            }
        });

        allowed_lv = (ListView) view.findViewById(R.id.allowed_lv);


        allowed_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap only shows a hint; removal needs the long press.
                ToastUtils.showSafeToast(getActivity(), "长按删除蓝牙设备");
            }
        });

        allowed_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { //移除蓝牙
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("是否移除当前蓝牙设备");

                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The position indexes getAllowedBluetoothDevices() at the moment
                                // the user confirms.
                                BluetoothDevice bd = BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices().get(position);
                                BluetoothAccessManager.sharedManager().swapDevice(bd);
                                BleListenerManager.sharedManager().swapDevice(bd);
                                notifylistview();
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
                // Consuming the long press keeps onItemClick's toast from also firing.
                return true;
            }
        });
        // notifylistview uses lv_bluetooth, allowed_lv and allowed_ll, so it must run after all
        // three are assigned above.
        notifylistview();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                MainActivity.sharedInstance().backFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Builds new adapters for both lists on every call, not by notifying existing ones, then sizes
     * each ListView through UiUtilities. allowed_ll is hidden when the allowed adapter has no
     * rows: a count of 0 gives GONE, and a count of 2 gives VISIBLE.
     */
    public void notifylistview() {

        blockedListAdapter = new BlockedListAdapter(getActivity());
        lv_bluetooth.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        lv_bluetooth.setDividerHeight(2);
        lv_bluetooth.setAdapter(blockedListAdapter);
        UiUtilities.setListViewHeightBasedOnChildren1(lv_bluetooth);

        allowedListAdapter = new AllowedListAdapter(getActivity());
        allowed_lv.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        allowed_lv.setDividerHeight(2);
        allowed_lv.setAdapter(allowedListAdapter);
        UiUtilities.setListViewHeightBasedOnChildren1(allowed_lv);
        if (allowedListAdapter.getCount() <= 0) {
            allowed_ll.setVisibility(View.GONE);
        } else {
            allowed_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On this event, each manager runs loadDevices and then refreshDevices, and both lists are
     * rebuilt. This EventBus delivers onEvent on the posting thread, and the method touches views,
     * so the event has to be posted from the main thread.
     */
    public void onEvent(BluetoothListUpdated bluetoothListUpdatedEvent) {
        BluetoothAccessManager.sharedManager().loadDevices();
        BluetoothAccessManager.sharedManager().refreshDevices();
        BleListenerManager.sharedManager().loadDevices();
        BleListenerManager.sharedManager().refreshDevices();

        notifylistview();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Does the same reconciliation as in BluetoothOptions1Fragment. It exits when no devices are
     * allowed. Otherwise, with Bluetooth on, it starts a scan or a journey when no journey runs,
     * or stops and disconnects when the connected device has left the allowed list.
     */
    private void reflushLogic() {
        ArrayList<BluetoothDevice> mAllowedDevices = BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices();
        if (mAllowedDevices.isEmpty()) {
            return;
        }
        // This runs whether or not Bluetooth is on, because it comes before that check.
        BluetoothAccessManager.sharedManager().startJourneyIfConnectedToADevice();
        if (Helpers.isBluetoothOn(getActivity())) {
            //判断是否开启journey
            if (!JourneyManager.isRunning()) {
                // If any of the three flags is set and the app is not connected, for example a
                // scan already running, nothing is started.
                if (!Helpers.getIsBLETryingToConnect() && !Helpers.getIsConnectedBLE() && !Helpers.getIsBLEScanRunning()) {
                    // SDK_INT 21 or higher uses BleScannerManagerForFive; lower levels use
                    // BleScannerManagerForFour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BleScannerManagerForFive.sharedManager().startScanning();
                    } else {
                        BleScannerManagerForFour.sharedManager().startScanning();
                    }
                } else if (Helpers.getIsConnectedBLE()) {
                    // The connected device comes from the static event held by BleListenerManager.
                    BleListenerManager.sharedManager().startJourneyWithBLE(BleListenerManager.mBluetoothLEConnected.getDevice());
                }
            } else {
                if (JourneyManager.isRunning() && Helpers.getIsConnectedBLE() &&
                        !mAllowedDevices.contains(BleListenerManager.mBluetoothLEConnected.getDevice()) && SDApplication.MYJOURNEYMODE == BluetoothAccessManager.MODE_BLUETOOTH_JOURNEY) {
                    // The journey is stopped before the mode is reset and before the device is
                    // disconnected.
                    JourneyManager.sharedManager().stopJourney();
                    // Moving the mode off 300 keeps a repeated call from stopping the journey
                    // or disconnecting again.
                    SDApplication.MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
                    // The same API-level split picks which manager disconnects.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BleScannerManagerForFive.sharedManager().disconnectDevice();
                    } else {
                        BleScannerManagerForFour.sharedManager().disconnectDevice();
                    }
                }
            }
        }
    }

}
