/*
 * Exercises the settings tab and the screens it opens against the stub server. Each change is
 * checked in the view, in the UserModel that FileManager saved under user.sdf, and in the server's
 * record read through mServer.userInfo. home() logs in and waits until MainActivity's profile
 * request has filled the avatar bitmap and the name; settingRow needs the mMain it sets, clicks
 * through the tab and pops the intent started. Dialog, alert and toast texts are read through
 * Robolectric's shadows, and server replies arrive on the main looper, so results that depend on
 * them are polled with waitFor. MediaScanner is registered under the MediaStore authority so that
 * the camera path finds a provider.
 */
package com.zendatix.cpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.activity.AboutUsActivity;
import com.zendatix.cpic.activity.HelpCenter;
import com.zendatix.cpic.activity.Login;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.ModifyPasswordActivity;
import com.zendatix.cpic.activity.PointRankingActivity;
import com.zendatix.cpic.activity.SpecificationActivity;
import com.zendatix.cpic.activity.SystemMessageActivity;
import com.zendatix.cpic.activity.UserSettingActivity;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.utilities.Encryption;
import com.zendatix.cpic.utilities.FileManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's screens against the stub server: nickname, avatar, password, messages, about, help. */
public class SettingsTest extends ServerTest {

    /**
     * Registered for each test in freshUser; the masked name checked later is derived from PHONE.
     */
    private static final String PHONE = "13912345678", PASSWORD = "abc123";
    /**
     * Set by home(), and read by settingRow and the avatar checks, so home must run before them.
     */
    private MainActivity mMain;

    @Before
    public void freshUser() {
        // mServer exists here because the superclass @Before runs first.
        mServer.addUser(PHONE, PASSWORD);
    }

    /** Logs in and opens the home screen, waiting for its profile request. */
    private ActivityController<MainActivity> home() throws Exception {
        // logIn returns MainActivity's intent; setup resumes the activity, which sends its profile
        // request.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, logIn(PHONE, PASSWORD)).setup();
        mMain = c.get();
        // A portrait and a non-empty name together show that the profile reply has been applied.
        waitFor(() -> mMain.getUserBitmap() != null && !UserModel.getInstance().getFullName().isEmpty());
        return c;
    }

    /** The activity the settings tab's row opens. */
    private Intent settingRow(int row) {
        // The tab button is clicked first so that the row is on screen.
        mMain.findViewById(R.id.bt_setting).performClick();
        mMain.findViewById(row).performClick();
        // Pops one intent, so each call returns the activity its own row started.
        return shadowOf(mMain).getNextStartedActivity();
    }

    private static String alertMessage() {
        // Reads the most recent alert, so the caller must trigger the alert just before.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void nicknameIsShownSavedSentAndKeptByTheServer() throws Exception {
        ActivityController<MainActivity> main = home();
        // With no nickname set, the name is the phone with its middle four digits masked:
        // 13912345678 becomes 139****5678.
        assertEquals("139****5678", UserModel.getInstance().getFullName());
        Intent open = settingRow(R.id.setting_account);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, open).setup().get();
        assertEquals("139****5678", text(settings, R.id.user_name));

        settings.findViewById(R.id.user_name_set).performClick();
        // Runs the pending fragment transaction, so the nickname dialog exists before it is read.
        settings.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置昵称", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.name_entry)).setText("  ");
        // A name of only spaces must be refused with a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.user_name_set).performClick();
        settings.getFragmentManager().executePendingTransactions();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_entry)).setText("飞驰的蜗牛");
        // A valid name updates the view and the saved model at once, and the server later.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("飞驰的蜗牛", text(settings, R.id.user_name));
        assertEquals("飞驰的蜗牛", savedUser().getFullName());
        // The server write arrives later, so only that check waits.
        waitFor(() -> "飞驰的蜗牛".equals(mServer.userInfo(PHONE).get("nickName").getAsString()));

        // a name over 16 characters is refused by the server, which keeps the old one
        settings.findViewById(R.id.user_name_set).performClick();
        settings.getFragmentManager().executePendingTransactions();
        // Final, so the lambda below can use it.
        final AlertDialog tooLong = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tooLong.findViewById(R.id.name_entry)).setText("一二三四五六七八九十一二三四五六七");
        // The name has 17 characters, one over the limit. AccountTest.nextAlert runs the click and
        // returns the text of the alert that follows.
        assertEquals("用户名上传失败，昵称须为1-16个字符",
                AccountTest.nextAlert(() -> tooLong.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // The refused name must leave the server's record unchanged.
        assertEquals("飞驰的蜗牛", mServer.userInfo(PHONE).get("nickName").getAsString());

        // The ranking screen fetches the name itself and shows it after a prefix.
        PointRankingActivity ranking = Robolectric.buildActivity(PointRankingActivity.class).setup().get();
        waitFor(() -> "账号：飞驰的蜗牛".equals(text(ranking, R.id.tv_username)));
        // the home's profile request brings the server's name back and keeps it for the next start
        UserModel.getInstance().setFirstName("");
        // Blanking and saving the local name means the waits below can pass only with a value that
        // came back from the server.
        UserModel.getInstance().save();
        // Calls MainActivity's profile request directly.
        mMain.getUserPortrait();
        waitFor(() -> "飞驰的蜗牛".equals(UserModel.getInstance().getFullName()));
        // The returned name must also reach the saved user.
        assertEquals("飞驰的蜗牛", savedUser().getFullName());
    }

    private static UserModel savedUser() {
        // FileManager reads the object stored as user.sdf, the copy a restart would load.
        return (UserModel) FileManager.getObject("user.sdf", RuntimeEnvironment.getApplication());
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedShownSavedAndUploaded() throws Exception {
        // Granted first, so neither the gallery path nor the camera path stops at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Puts MediaScanner under MediaStore's authority, which the camera path queries.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Only mMain is needed, so the returned controller is ignored.
        home();
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);

        settings.findViewById(R.id.avatarIv).performClick();
        // The avatar click shows a chooser dialog; its gallery row starts ACTION_PICK for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseFromPhotosLayout).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file need not exist: only its URI is passed on to the crop step.
        Uri picked = Uri.fromFile(new File(settings.getCacheDir(), "picked.jpg"));
        // receiveResult hands the pick result to the activity, which must then start the crop with
        // the same URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());

        settings.findViewById(R.id.avatarIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoLayout).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data, so the crop must read the app's own file, located in the
        // external cache directory.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadow.getNextStartedActivityForResult();
        assertEquals(settings.getExternalCacheDir(), new File(crop.intent.getData().getPath()).getParentFile());

        // A solid red 120×120 bitmap, so the centre pixel at 60,60 identifies it after the upload
        // and a new download.
        final Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The crop result carries the bitmap in the data extra.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView avatar = (ImageView) settings.findViewById(R.id.avatarIv);
        // The same instance must be shown and passed to MainActivity before any upload.
        assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        assertSame(photo, mMain.getUserBitmap());
        // the server's portrait after the Qiniu upload is the picture sent, downloaded anew
        waitFor(() -> mMain.getUserBitmap() != photo && mMain.getUserBitmap().getPixel(60, 60) == Color.RED);
        // The toast confirms that the avatar was changed.
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        UserModel user = UserModel.getInstance();
        // The cached file's name is the HMAC-SHA1 of the app id keyed with the secret key, plus
        // .jpg, so it is tied to this session.
        File saved = new File(settings.getDir("imageDir", 0),
                Encryption.stringToHmacSHA1(Integer.toString(user.getmAppId()), user.getSecretKey()) + ".jpg");
        // Polled until the file decodes to the red picture; a file still being written can make
        // decoding throw, which counts as not ready.
        waitFor(() -> {
            try {
                Bitmap b = BitmapFactory.decodeFile(saved.getPath());
                return b != null && b.getPixel(60, 60) == Color.RED;
            } catch (RuntimeException stillBeingWritten) {
                return false;
            }
        });
    }

    /** The media scanner, asked by the camera intent for its file (Robolectric has none): no content URI. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Reports itself ready; each query returns null and call returns an empty Bundle, so
         * callers get no content URI.
         */
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void passwordChecksItsFieldsInOrderAndChangesTheLogin() throws Exception {
        // Only a login is needed here, not the home screen.
        logIn(PHONE, PASSWORD);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.modify_password_rl).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, open).setup().get();
        // Each click must show messages[i], and after each check field i is filled. The fourth
        // alert comes from the mismatched new passwords xyz789 and xyz788.
        String[] messages = {"请输入原密码！", "请输入新密码！", "请再次输入新密码！", "两次输入的新密码不一致！"};
        int[] fields = {R.id.et_login_password_old, R.id.et_login_password1, R.id.et_login_password2};
        String[] values = {"wrong1", "xyz789", "xyz788"};
        for (int i = 0; i < messages.length; i++) {
            modify.findViewById(R.id.btn_logon).performClick();
            assertEquals(messages[i], alertMessage());
            // On the fourth pass there is no field left to fill.
            if (i < fields.length) {
                ((EditText) modify.findViewById(fields[i])).setText(values[i]);
            }
        }
        ((EditText) modify.findViewById(R.id.et_login_password2)).setText("xyz789");
        // The new passwords now match but the old one is wrong, so only the server can refuse it.
        modify.findViewById(R.id.btn_logon).performClick();
        // The refusal comes in the server's reply, so the test waits for it.
        waitFor(() -> "原密码错误".equals(alertMessage()));
        ((EditText) modify.findViewById(R.id.et_login_password_old)).setText(PASSWORD);
        modify.findViewById(R.id.btn_logon).performClick();
        // A successful change closes the screen.
        waitFor(modify::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        // the user's messages now start with the notice of the change
        SystemMessageActivity list = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_system_message);
        // The adapter is set only after the messages reply arrives.
        waitFor(() -> lv.getAdapter() != null);
        // Three: the two messages the other test sees plus the notice of the change.
        assertEquals(3, lv.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row.
        TextView top = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.message_text);
        assertTrue(top.getText().toString().startsWith("您的登录密码已修改"));

        // Logs out locally, so the Login screen starts without a session.
        UserModel.getInstance().logout();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login1).performClick();
        // The server must now refuse the old password.
        waitFor(() -> "手机号或密码错误".equals(alertMessage()));
        // logIn asserts that MainActivity opens, which proves the new password works.
        logIn(PHONE, "xyz789");
    }

    @Test
    public void systemMessagesListTypeTextAndTimeOrShowTheNetworkError() throws Exception {
        logIn(PHONE, PASSWORD);
        SystemMessageActivity list = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        assertEquals("系统消息", text(list, R.id.txt_title));
        ListView lv = (ListView) list.findViewById(R.id.lv_system_message);
        waitFor(() -> lv.getAdapter() != null);
        // A new user has two messages.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("系统公告", ((TextView) row.findViewById(R.id.message_type)).getText().toString());
        // Times are shown as year-month-day and then hours and minutes.
        assertEquals("2016-05-01 09:00", ((TextView) row.findViewById(R.id.message_time)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.message_text)).getText().toString().startsWith("欢迎使用"));

        // With the server stopped, the next screen's request fails to connect.
        mServer.stop();
        Robolectric.buildActivity(SystemMessageActivity.class).setup();
        // The alert appears only after the request fails, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("网络连接失败，请检查网络后重试", alertMessage());
    }

    @Test
    public void settingsTabOpensItsScreensAboutShowsTheVersionAndHelpClosesWhenLeft() throws Exception {
        home();
        // Each settingRow call clicks the tab again and pops that row's intent.
        assertEquals(UserSettingActivity.class.getName(), settingRow(R.id.setting_account).getComponent().getClassName());
        assertEquals(SystemMessageActivity.class.getName(), settingRow(R.id.setting_message).getComponent().getClassName());
        Intent about = settingRow(R.id.setting_about);
        // The help intent is kept and opened later, after the about screens.
        Intent help = settingRow(R.id.setting_help);

        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The about screen's version line must read 1.0.
        assertEquals("当前版本：1.0", text(aboutUs, R.id.tv_appCode));
        aboutUs.findViewById(R.id.specification).performClick();
        Intent spec = shadowOf(aboutUs).getNextStartedActivity();
        assertEquals(SpecificationActivity.class.getName(), spec.getComponent().getClassName());
        SpecificationActivity page = Robolectric.buildActivity(SpecificationActivity.class, spec).setup().get();
        // The left button finishes the specification page.
        page.findViewById(R.id.ib_left).performClick();
        assertTrue(page.isFinishing());

        ActivityController<HelpCenter> helpCenter = Robolectric.buildActivity(HelpCenter.class, help).setup();
        ArrayList<View> shown = new ArrayList<>();
        // Collects every view that shows the help text; exactly one must be found.
        helpCenter.get().getWindow().getDecorView().findViewsWithText(shown,
                helpCenter.get().getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // Pausing and stopping, without destroying, must already finish the help screen.
        helpCenter.pause().stop();
        assertTrue(helpCenter.get().isFinishing());
    }
}
