/*
 * Hosts the app's main screen. Five bottom tab buttons each go through setButton, which highlights
 * one button and passes a cached fragment to showFragment; that method hides the other cached
 * fragments in one transaction and shows the chosen one. onCreate prepares the journey and
 * Bluetooth managers, schedules an alarm and starts a one-minute loop that starts or stops the BLE
 * service; onDestroy cancels that loop and clears the static instance that sharedInstance returns.
 * At start the user's portrait is read from a private file named by an HMAC of the user id, or
 * fetched from the server, downloaded on a background task and written back to that file. A policy
 * lookup sends the user to a withdraw or bind-policy screen according to the policy type the
 * server returns.
 */
package com.zendatix.cpic.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.fragment.BluetoothOptions1Fragment;
import com.zendatix.cpic.fragment.BluetoothOptions2Fragment;
import com.zendatix.cpic.fragment.BreakRulesFrangment;
import com.zendatix.cpic.fragment.CarLifeFrangment;
import com.zendatix.cpic.fragment.MainFragment;
import com.zendatix.cpic.fragment.MoneyPointFrangment;
import com.zendatix.cpic.fragment.OnlyPointFrangment;
import com.zendatix.cpic.fragment.SettingFrangment;
import com.zendatix.cpic.fragment.ShopIndexFragment;
import com.zendatix.cpic.listeners.AlarmManagerBLEService;
import com.zendatix.cpic.listeners.AlarmManagerReceiver;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetPolicyInfoRequestModel;
import com.zendatix.cpic.models.requestModels.UserPortraitRequestMode;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetPolicyInfoRequest;
import com.zendatix.cpic.requests.GetUserPortraitRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.BitmapUtils;
import com.zendatix.cpic.utilities.Encryption;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.ToastUtils;
import com.zendatix.cpic.utilities.UserPreferences;
import com.evvirix.zendatix.journey.JourneyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;

/**
 * All five tab buttons share the one onClick, which forwards the clicked view id to setButton.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set in onCreate and cleared in onDestroy only if it still points to the instance being
     * destroyed. An older activity's destruction therefore cannot wipe out a newer instance that
     * replaced it.
     */
    private static MainActivity sMainActivity;


    private final String TAG = "MainActivity";

    private String mCurrentFragmentTag = null;
    private Button bt_setting = null;
    private Button bt_home = null;
    private Button bt_present_money, bt_find, bt_break_rules;

    /**
     * Each tab fragment is created once and reused. showFragment also creates any that are still
     * null, so its hide chain never receives null.
     */
    private SettingFrangment mSettingFrangment;
    private MainFragment mMainFragment;
    private BreakRulesFrangment mBreakRulesFrangment;
    private CarLifeFrangment mCarLifeFragment;
    private OnlyPointFrangment mOnlyPointFrangment;
    private ShopIndexFragment mShopIndexFragment;
    private MoneyPointFrangment mMoneyPointFrangment;

    /**
     * Both Bluetooth fragments are in showFragment's hide list, so switching tabs hides them
     * together with the tab fragments.
     */
    public BluetoothOptions1Fragment mBluetoothOptions1Fragment;
    public BluetoothOptions2Fragment mBluetoothOptions2Fragment;

    private int userId;
    private String encryptedUserId;
    private boolean isHaveMessage;

    /**
     * Holds the portrait once it is decoded from the private file or downloaded. It stays null
     * until one of those completes, so getUserBitmap can return null.
     */
    private Bitmap userBitmap;
    /**
     * Last value passed to setShopPoint; null until that is first called.
     */
    private String useablePoint;

    /**
     * Starts as an empty string and is replaced by the obdId from the portrait response in
     * getUserPortrait.
     */
    private String OBDId = "";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the polling runnable runs there.
     */
    private Handler checkBLEHandler = new Handler();

    /**
     * Built in onCreate before the runnable is first posted, so the runnable never sees it null.
     */
    private Intent bleService;
    // Starts or stops the BLE service every minute depending on the Bluetooth state
    private Runnable checkBLERunnable = new Runnable() {
        @Override
        public void run() {
            // The service runs only when Bluetooth is on and at least one allowed device is
            // registered. If either condition fails the service is stopped, and stopping a service
            // that is not running has no effect.
            if (Helpers.isBluetoothOn(SDApplication.getAppContext()) && BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices().size() > 0) {
                startService(bleService);
                Logger.LogMessage(TAG, "AlarmManagerBLEService START");
            } else {
                stopService(bleService);
                Logger.LogMessage(TAG, "AlarmManagerBLEService STOP");
            }

            // The runnable re-posts itself, so after the first 60000 ms delay set in onCreate it
            // repeats every 60000 ms until onDestroy removes it.
            checkBLEHandler.postDelayed(this, 60000);
        }
    };

    /**
     * Before onCreate has run, or once onDestroy has, this returns null. The exception is thrown
     * and caught here only to print a stack trace, so callers must handle null themselves.
     */
    public static MainActivity sharedInstance() {
        if (sMainActivity == null) {
            try {
                throw new Exception("MainActivity does not yet exist. Check that you are not trying to use this out of the main app flow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sMainActivity;
    }

    /**
     * Counterpart to the manager setup in onCreate. Nothing in this class calls it, so the caller
     * decides when both shared managers shut down.
     */
    public void cleanUp() {
        JourneyManager.sharedManager().shutdown();
        BluetoothAccessManager.sharedManager().shutdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare receives the application context, which outlives this activity, and
        // setActivityContext receives the activity itself. Both run before the Bluetooth call
        // below, which may start a journey.
        JourneyManager.sharedManager().prepare(getApplicationContext());
        JourneyManager.sharedManager().setActivityContext(this);

        UserPreferences.getSharedInstance().getOptBoolForKey("isautocheckjourney", true);

        // Runs after the journey manager is prepared, because it may start a journey straight away
        // when a device is already connected.
        BluetoothAccessManager.sharedManager().startJourneyIfConnectedToADevice();
        Logger.LogMessage(TAG, "BluetoothAccessManager");
        bleService = new Intent(MainActivity.this, AlarmManagerBLEService.class);
        // The alarm is scheduled separately from the in-activity polling loop set up on the next
        // line.
        AlarmManagerReceiver.scheduleAlarm(this);
        // The first Bluetooth check runs one minute after creation, not immediately.
        checkBLEHandler.postDelayed(checkBLERunnable, 60000);

        // Assigned before setContentView and initView, so any code reached during view setup can
        // already get this instance through sharedInstance.
        sMainActivity = this;
        setContentView(R.layout.activity_main);
        // initView assigns the button fields that every setButton branch dereferences, so it must
        // run before anything selects a tab.
        initView();
        initData();


    }

    @Override
    protected void onDestroy() {
        // Removes the pending poll so the runnable stops toggling the service once the activity is
        // gone.
        checkBLEHandler.removeCallbacks(checkBLERunnable);
        if (sMainActivity == this) {
            sMainActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the user model has no OBD id, every resume opens the barcode scanner. The id is
        // filled in from the profile response in getUserPortrait.
        if (Helpers.isEmpty(UserModel.getInstance().getmOBDid())) {
            Intent intent = new Intent(MainActivity.this, BarcodeScanActivity.class);
            startActivity(intent);
        }

        // After onCreate this is non-null, because initView selects the home tab and showFragment
        // creates every tab fragment. The check keeps the refresh from running on a null reference
        // otherwise.
        if (null != mMainFragment) {
            mMainFragment.changLayout();
            mMainFragment.getDataNoDialig();// 页面变更刷新数据
        }
    }

    /**
     * Tab switches made from code also go through setButton, so the button backgrounds always
     * match the fragment shown.
     */
    public void showShopIndexFragment() {
        setButton(R.id.bt_finds);
    }

    public void showMainFragment() {
        setButton(R.id.bt_home);
    }

    private void initData() {
        initUserDetails();
    }

    /**
     * Selects every tab once with home last, so home ends up as the highlighted button and the
     * last fragment shown.
     */
    private void initView() {
        bt_setting = (Button) findViewById(R.id.bt_setting);
        bt_home = (Button) findViewById(R.id.bt_home);

        bt_present_money = (Button) findViewById(R.id.bt_money);
        bt_find = (Button) findViewById(R.id.bt_finds);
        bt_break_rules = (Button) findViewById(R.id.bt_weizhang);
        bt_setting.setOnClickListener(this);
        bt_home.setOnClickListener(this);

        bt_present_money.setOnClickListener(this);
        bt_find.setOnClickListener(this);
        bt_break_rules.setOnClickListener(this);

        setButton(R.id.bt_finds);
        setButton(R.id.bt_setting);
        setButton(R.id.bt_weizhang);
        setButton(R.id.bt_money);
        setButton(R.id.bt_home);

        // Runs after the tabs are set up, so the advert activity opens on top of the home tab.
        checkAD();
    }

    @Override
    public void onClick(View v) {
        setButton(v.getId());
    }

    /**
     * An id that matches none of the five buttons falls to default and changes nothing. Each case
     * gives exactly one button its pressed background, lazily creates that tab's fragment and
     * shows it without a back stack entry and with the action bar visible. bt_weizhang shows the
     * car-life fragment; the break-rules fragment is created only inside showFragment, for its
     * hide list.
     */
    void setButton(int id) {
        Fragment fragment = null;

        switch (id) {
            case R.id.bt_money:

                bt_home.setBackgroundResource(R.drawable.home_tab_first_normal1);
                bt_setting.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
                bt_present_money.setBackgroundResource(R.drawable.home_tab_money_score_pressed1);
                bt_break_rules.setBackgroundResource(R.drawable.home_tab_life_normal1);
                bt_find.setBackgroundResource(R.drawable.home_tab_finds_normal);

                if (mOnlyPointFrangment == null) {
                    mOnlyPointFrangment = new OnlyPointFrangment();
                }

                fragment = mOnlyPointFrangment;
                showFragment(fragment, false, false);

                break;
            case R.id.bt_finds:
                bt_home.setBackgroundResource(R.drawable.home_tab_first_normal1);
                bt_setting.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
                bt_present_money.setBackgroundResource(R.drawable.home_tab_money_score_normal);
                bt_break_rules.setBackgroundResource(R.drawable.home_tab_life_normal1);
                bt_find.setBackgroundResource(R.drawable.home_tab_finds_pressed);

                if (mShopIndexFragment == null) {
                    mShopIndexFragment = new ShopIndexFragment();
                }

                fragment = mShopIndexFragment;
                showFragment(fragment, false, false);
                break;
            case R.id.bt_home:
                bt_home.setBackgroundResource(R.drawable.home_tab_first_pressed1);
                bt_setting.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
                bt_present_money.setBackgroundResource(R.drawable.home_tab_money_score_normal);
                bt_break_rules.setBackgroundResource(R.drawable.home_tab_life_normal1);
                bt_find.setBackgroundResource(R.drawable.home_tab_finds_normal);

                if (mMainFragment == null) {
                    mMainFragment = new MainFragment();
                }
                fragment = mMainFragment;
                showFragment(fragment, false, false);
                break;


            case R.id.bt_weizhang:
                bt_home.setBackgroundResource(R.drawable.home_tab_first_normal1);
                bt_setting.setBackgroundResource(R.drawable.home_tab_sehtting_normal1);
                bt_present_money.setBackgroundResource(R.drawable.home_tab_money_score_normal);
                bt_break_rules.setBackgroundResource(R.drawable.home_tab_life_pressed1);
                bt_find.setBackgroundResource(R.drawable.home_tab_finds_normal);

                if (mCarLifeFragment == null) {
                    mCarLifeFragment = new CarLifeFrangment();
                }

                fragment = mCarLifeFragment;
                showFragment(fragment, false, false);

                break;

            case R.id.bt_setting:

                bt_setting.setBackgroundResource(R.drawable.home_tab_setting_pressed1);
                bt_home.setBackgroundResource(R.drawable.home_tab_first_normal1);
                bt_present_money.setBackgroundResource(R.drawable.home_tab_money_score_normal);
                bt_break_rules.setBackgroundResource(R.drawable.home_tab_life_normal1);
                bt_find.setBackgroundResource(R.drawable.home_tab_finds_normal);

                if (mSettingFrangment == null) {
                    mSettingFrangment = new SettingFrangment();
                }

                fragment = mSettingFrangment;
                showFragment(fragment, false, false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the advert at most once. The flag defaults to true when absent and is set to false
     * right after the advert activity starts, so later launches skip it.
     */
    public void checkAD() {
        boolean isShowAD = UserPreferences.getSharedInstance(this).getOptBoolForKey("isShowAdvert", true);

        if (isShowAD) {
            Intent intent = new Intent(MainActivity.this, AdvertActivity.class);
            startActivity(intent);
            UserPreferences.getSharedInstance(this).putBoolean(false, "isShowAdvert");

        }
    }

    /**
     * Pops the top back stack entry, the same step onBackPressed takes when entries exist.
     */
    public void backFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();

        fragmentManager.popBackStack();
        Logger.LogMessage(TAG, " backFragment");
    }

    /**
     * addToBackStack chooses between a tab switch and a pushed screen. With false, back-stacked
     * screens are cleared and every cached fragment is hidden before this one shows. With true,
     * nothing is hidden when the fragment is first added, and the transaction is recorded so back
     * pops it. hideActionBar has an effect only when an action bar exists.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, boolean hideActionBar) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();


        // The lookup is keyed on the class name, so one tag covers every instance of a fragment
        // class. The rest of the method runs only when this lookup finds nothing.
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (existingFragment == null) {
            if (getActionBar() != null) {
                if (hideActionBar) {
                    getActionBar().hide();
                } else {
                    getActionBar().show();
                }
            }

            // pop the backstack if we're sending the user to a completely different part of the app
            if (!addToBackStack) {
                // With POP_BACK_STACK_INCLUSIVE the "backstack" entry and
                // everything above it are popped. Switching tabs therefore discards any
                // back-stacked screens opened from the previous tab.
                fragmentManager.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // Creating every cached fragment here ensures that none of the chained hide calls
            // below receives null, even for tabs never selected.
            if (mMainFragment == null) {
                mMainFragment = new MainFragment();
            }

            if (mSettingFrangment == null) {
                mSettingFrangment = new SettingFrangment();
            }

            if (mShopIndexFragment == null) {
                mShopIndexFragment = new ShopIndexFragment();
            }

            if (mBreakRulesFrangment == null) {
                mBreakRulesFrangment = new BreakRulesFrangment();
            }
            if (mCarLifeFragment == null) {
                mCarLifeFragment = new CarLifeFrangment();
            }
            if (mOnlyPointFrangment == null) {
                mOnlyPointFrangment = new OnlyPointFrangment();
            }

            if (mBluetoothOptions1Fragment == null) {
                mBluetoothOptions1Fragment = new BluetoothOptions1Fragment();
            }

            if (mBluetoothOptions2Fragment == null) {
                mBluetoothOptions2Fragment = new BluetoothOptions2Fragment();
            }

            // add the fragment if it doesn't exist; a tab's fragment hides the one shown before it
            if (!fragment.isAdded()) {
                // With addToBackStack true nothing is hidden, so the new fragment is added over
                // whatever is already showing.
                if (!addToBackStack) {
                    trans.hide(mSettingFrangment).hide(mBluetoothOptions1Fragment).hide(mBluetoothOptions2Fragment).hide(mMainFragment).hide(mBreakRulesFrangment).hide(mCarLifeFragment).hide(mOnlyPointFrangment).hide(mShopIndexFragment);
                }
                trans.add(R.id.fragmen, fragment).show(fragment);
            } else {
                // show the fragment if it does exist
                trans.hide(mSettingFrangment).hide(mBluetoothOptions1Fragment).hide(mBluetoothOptions2Fragment).hide(mMainFragment).hide(mBreakRulesFrangment).hide(mCarLifeFragment).hide(mOnlyPointFrangment).hide(mShopIndexFragment).show(fragment);
            }


            if (addToBackStack) {
                // Every pushed entry shown here carries this same name, so the inclusive pop above
                // removes them on the next tab switch.
                trans = trans.addToBackStack("backstack");
            }

            // commit schedules the transaction instead of running it at once, so isAdded and the
            // tag lookup may not reflect it until the main thread processes it.
            trans.commit();
        }
    }

    /**
     * The menu key is consumed and does nothing. Back is routed to onBackPressed and reported as
     * handled. All other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU:
                //click menu
                break;


            case KeyEvent.KEYCODE_BACK:

                onBackPressed();
                break;

            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        // if we're in a fragment that needs the back button to be overidden
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            // With an empty back stack the user is sent to the home screen instead of finishing,
            // so this activity stays alive in the background.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }


    /**
     * Prompts only when the GPS provider is off. The positive button opens the system location
     * settings and the neutral button just dismisses the dialog.
     */
    private void initGPS() {
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        boolean isOpen = alm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isOpen) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("打开GPS定位，以便“评驾”为您的驾驶打分。现在开启？");
            dialog.setPositiveButton("立即设置",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    });

            dialog.setNeutralButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });

            dialog.show();
        }
    }

    /**
     * Sends an encrypted request built from the app id and device token. On success it stores the
     * OBD id in both this activity and the user model, saves the nickname as the first name and,
     * if a portrait URL came back, downloads it. Any exception while reading the response is only
     * printed, so values assigned before it stay set and later steps are skipped.
     */
    public void getUserPortrait() {
        UserPortraitRequestMode mode = new UserPortraitRequestMode();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GetUserPortraitRequest request = new GetUserPortraitRequest(mode);

        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {

                if (Helpers.isRequestValid(request)) {

                    try {
                        String portraiturl = request.getResponseObject().getString("portrait");
                        String username = request.getResponseObject().getString("nickName");

                        setOBDId(request.getResponseObject().getString("obdId"));

                        // This is the value onResume checks before opening the barcode scanner.
                        UserModel.getInstance().setmOBDid(request.getResponseObject().getString("obdId"));

                        UserModel.getInstance().setFirstName(username);
                        UserModel.getInstance().save();

                        if (Helpers.isEmpty(portraiturl)) {
                            Logger.LogMessage(TAG, "获取头像url失败");
                        } else {
                            DownloadPortraitTask myTask = new DownloadPortraitTask(MainActivity.this, portraiturl);
                            myTask.execute();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // An invalid response shows the request's error status message in an alert on
                    // this activity.
                    Helpers.errorAlert(MainActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());

                }
            }
        });
        request.executeRequest(this);
    }

    /**
     * Being an inner class, the task can write userBitmap in onPostExecute on the main thread
     * after the download runs in the background. A null bitmap from a failed download leaves the
     * previous portrait in place and skips saving.
     */
    class DownloadPortraitTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        String portraiturl;

        DownloadPortraitTask(Context context, String portraiturl) {
            this.context = context;
            this.portraiturl = portraiturl;
        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            //获取图像
            return BitmapUtils.getBitMBitmap(portraiturl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                userBitmap = bitmap;
                //保存到本地
                new SaveToDisc().execute(bitmap);
            }
        }
    }

    /**
     * Decodes <encryptedUserId>.jpg from the given directory, or falls back to getUserPortrait
     * when the file is missing. A file that does not decode sets userBitmap to null; an
     * IOException is printed and leaves userBitmap unchanged.
     */
    private void loadImageFromStorage(String path) {
        try {
            File f = new File(path, encryptedUserId + ".jpg");
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();
                userBitmap = b;
            } else {
                getUserPortrait();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //将用户头像保存到应用私有目录
    private class SaveToDisc extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Writes to the same private imageDir path and file name that loadImageFromStorage
            // reads, so the next start can load the portrait without a network request. Any
            // exception makes the result false.
            Boolean saved = false;

            Logger.LogMessage(TAG, "SaveToDisc2222222");
            File directory = getDir("imageDir",
                    Context.MODE_PRIVATE);

            File mypath = new File(directory, encryptedUserId + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // PNG is lossless, so the quality value of 100 does not change the output.
                params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (!saved) {
                // An error dialog appears only when saving failed; a successful save shows
                // nothing.
                Helpers.errorAlert(MainActivity.this, getString(R.string.error_text), "提交头像到服务器,连接失败~");
            }
        }
    }

    /**
     * Portrait loading runs only for a logged-in user, meaning a non-zero app id. For app id 42
     * the file name is the HMAC-SHA1 of "42" keyed with the user's secret key, plus ".jpg". getDir
     * creates the directory when needed, so the else branch normally runs and loadImageFromStorage
     * downloads the portrait only if the file is absent.
     */
    private void initUserDetails() {
        // Check and see if user has already logged in before
        if (UserModel.getInstance() != null && UserModel.getInstance().getmAppId() != 0) {
            userId = UserModel.getInstance().getmAppId();
            encryptedUserId = Encryption.stringToHmacSHA1(Integer.toString(userId), UserModel.getInstance().getSecretKey());


        File storageDir = getDir("imageDir", MODE_PRIVATE);
            // 获取用户头像

            if (null == storageDir || !storageDir.getAbsoluteFile().exists()) {
                getUserPortrait();
            } else {
                loadImageFromStorage(storageDir.getAbsolutePath());
            }
        }

        // An empty full name triggers the profile request even when the portrait was loaded from
        // the cached file.
        if (Helpers.isEmpty(UserModel.getInstance().getFullName()) && UserModel.getInstance().getmAppId() != 0) {
            getUserPortrait();
        }
    }

    public String getUserName() {
        return UserModel.getInstance().getFullName();
    }

    public Bitmap getUserBitmap() {
        return userBitmap;
    }

    public void setUserBitmap(Bitmap bitmap) {
        userBitmap = bitmap;
    }


    public String getOBDId() {
        return OBDId;
    }

    public void setOBDId(String OBDId) {
        this.OBDId = OBDId;
    }

    /**
     * Keeps the value for getShopPoint and pushes it to the shop fragment only if that fragment
     * already exists. A shop fragment created afterwards does not receive the value from here.
     */
    public void setShopPoint(String point) {

        this.useablePoint = point;
        if (null != mShopIndexFragment) {
            mShopIndexFragment.setUseablePoint(point);
        }
    }

    public String getShopPoint() {
        return this.useablePoint;
    }

    /**
     * Shows a progress HUD, which the callback dismisses first whatever the outcome. The callback
     * then routes by policyType: 1 opens the withdraw screen, 2 shows a toast and opens policy
     * binding, 3 opens policy binding directly, 0 only shows a toast, and any other value does
     * nothing. A valid response with success false still shows the request's error message.
     */
    public void getPolicyInfo() {

        final ProgressHUD hud = ProgressHUD.show(MainActivity.this, "", true, false, null);


        GetPolicyInfoRequestModel mode = new GetPolicyInfoRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GetPolicyInfoRequest request = new GetPolicyInfoRequest(mode);

        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                hud.dismiss();
                if (Helpers.isRequestValid(request)) {

                    try {
                        int policyType = 0;
                        boolean success = request.getResponseObject().getBoolean("success");

                        if (success == false) {

                            Helpers.errorAlert(MainActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());

                        } else {
                            policyType = request.getResponseObject().getInt("policyType");

                            switch (policyType) {

                                case 1:

                                    // For example, a response with success true, policyType 1,
                                    // benefit 12.5 and maxCash 100 starts the withdraw screen with
                                    // policyNo, 12.5 and 100 as extras. A missing key throws and
                                    // lands in the catch below, so no screen opens.
                                    Intent intent = new Intent(MainActivity.this, WithdrawIndexActivity.class);
                                    String policyNo = request.getResponseObject().getString("policyNo");
                                    double benefit = request.getResponseObject().getDouble("benefit");
                                    double maxCash = request.getResponseObject().getDouble("maxCash");

                                    intent.putExtra("policyNo", policyNo);
                                    intent.putExtra("benefit", benefit);
                                    intent.putExtra("maxCash", maxCash);
                                    startActivity(intent);

                                    break;

                                case 2:
                                    ToastUtils.showSafeToast(MainActivity.this, "保单审核不通过，请重新绑定");
                                    Intent intent1 = new Intent(MainActivity.this, BindPolicyActivity.class);
                                    startActivity(intent1);
                                    break;

                                case 3:
                                    Intent intent2 = new Intent(MainActivity.this, BindPolicyActivity.class);
                                    startActivity(intent2);
                                    break;
                                case 0:
                                    ToastUtils.showSafeToast(MainActivity.this, "保单正在审核中，请耐心等待");
                                    break;

                                default:
                                    break;
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    Helpers.errorAlert(MainActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());

                }
            }
        });
        request.executeRequest(this);
    }

}
