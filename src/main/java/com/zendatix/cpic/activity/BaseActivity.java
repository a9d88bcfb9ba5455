/*
 * Base for the app's activities, adding shared lifecycle bookkeeping and handling of
 * duplicate-login broadcasts. Each instance puts itself in SDApplication.activityStack on create
 * and takes itself out in finish or onDestroy. Each also registers its own receiver for the
 * LOGINAGAINBROADCAST action, limited to senders holding the app's JPUSH_MESSAGE permission. When
 * that broadcast arrives, a dialog that cannot be cancelled forces the user to sign in again: it
 * clears credentials, stops AutoTravelService, starts Login and ends the process.
 */
package com.zendatix.cpic.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.listeners.OnFragmentInteractionListener;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.evvirix.zendatix.journey.AutoTravelService;

/**
 * @ClassName: BaseActivity
 * @Description: 加入统一处理
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements OnFragmentInteractionListener
{
    private String TAG = BaseActivity.class.getSimpleName();
    private AlertDialog dialog;
    /**
     * One receiver per activity instance, registered in onCreate and unregistered in onDestroy.
     */
    private LoginAgainBroadcast loginAgainBroadcast;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Added here and removed in finish(), or at destroy when the system ends it unfinished.
        SDApplication.activityStack.add(this);

        // 注册广播接收用户其他手机登陆提示
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.zendatix.cpic.LOGINAGAINBROADCAST");
        loginAgainBroadcast = new LoginAgainBroadcast();
        // Passing the permission means only senders that hold it can deliver this action to the
        // receiver.
        registerReceiver(loginAgainBroadcast, intentFilter, com.zendatix.cpic.Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        SDApplication.activityStack.remove(this);
        // Pairs with the registerReceiver in onCreate. Each created instance registers exactly
        // once, so each destroy unregisters exactly once.
        unregisterReceiver(loginAgainBroadcast);
    }

    @Override
    protected void onResume()
    {

        super.onResume();
    }

    @Override
    protected void onPause()
    {

        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {
    }

    @Override
    public void finish()
    {
        // Removing here as well as in onDestroy takes a finishing activity out of the stack before
        // the system destroys it.
        SDApplication.activityStack.remove(this);
        super.finish();
    }

    class LoginAgainBroadcast extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.LogMessage(TAG, "接收到用户其他设备登陆");
            // The "errcode" extra is shown as the dialog text. When Helpers.isEmpty reports it
            // empty, a fixed duplicate-login message is used instead.
            String textContent = intent.getStringExtra("errcode");
            if (Helpers.isEmpty(textContent))
            {
                textContent = "账户重复登录";
            }
            // Only one dialog is shown per activity at a time, and a broadcast arriving while it
            // is showing is ignored.
            if (dialog == null || !dialog.isShowing())
            {

                dialog = new AlertDialog.Builder(BaseActivity.this)
                        .setTitle("警告")
                        .setMessage(textContent)
                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // These are the same signed-out values that BarcodeScanActivity's
                                // logout writes.
                                UserModel.getInstance().setmAppId(-1);
                                UserModel.getInstance().setSecretKey("");
                                UserModel.getInstance().setmDeviceToken("");
                                UserModel.getInstance().logout();

                                // 关闭服务
                                Intent stopService = new Intent(BaseActivity.this, AutoTravelService.class);
                                // The trip service is stopped before the process ends.
                                stopService(stopService);

                                // 切换到登陆界面
                                Intent loginIntent = new Intent(getApplicationContext(), Login.class);
                                startActivity(loginIntent);

                                dialog.dismiss();

                                System.exit(0);

                            }
                        }).setCancelable(false).show();
            }
        }
    }

}
