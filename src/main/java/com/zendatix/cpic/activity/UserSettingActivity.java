/*
 * Drives an account-settings screen where the user renames themselves, opens password change, and
 * replaces their avatar. Tapping the avatar opens a two-option dialog; a gallery pick or camera
 * capture comes back through onActivityResult, which resolves a file path into mCurrentPhotoPath
 * and starts a crop activity. The cropped bitmap returned in the crop result is shown, handed to
 * MainActivity's shared instance, written to private storage on a background task, and uploaded: a
 * server request first yields a key and token, then Qiniu's UploadManager sends the bytes.
 * encryptedUserId, an HMAC-SHA1 of the app id keyed by the user's secret key, names both the
 * camera temp file and the saved avatar file.
 */
package com.zendatix.cpic.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.fragment.NameEntryAlertDialogFragment;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.UserNameRequestMode;
import com.zendatix.cpic.models.requestModels.UserPortraitRequestMode;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.UpdateUserNameRequest;
import com.zendatix.cpic.requests.UserPortraitRequest;
import com.zendatix.cpic.utilities.BitmapUtils;
import com.zendatix.cpic.utilities.Encryption;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;
import com.zendatix.cpic.utilities.ManagePermissions;
import com.zendatix.cpic.utilities.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = UserSettingActivity.class.getSimpleName();
    /**
     * Camera output file created by takePhotoMethod; onActivityResult falls back to it when the
     * camera result carries no usable URI.
     */
    File photoFile = null;
    /**
     * Request codes that tell the gallery, camera and crop results apart in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_CROP_ICON = 3;
    /**
     * Crop output size in pixels, passed as outputX and outputY, so the returned avatar bitmap is
     * 120x120.
     */
    private static final int DEFAULT_WIDTH = 120;
    private static final int DEFAULT_HEIGHT = 120;
    /**
     * Path of the image to crop; written by createImageFile, the gallery result or getPath, and
     * read by cropPicture.
     */
    private String mCurrentPhotoPath;
    private Uri uriPhoto;
    private Dialog dialog;
    private CircleImageView avatarImageView;
    private ImageButton imgbtn_left;
    private TextView txt_title;
    private TextView mChooseFromPhotosLayout, mTakePhotoLayout;
    private RelativeLayout mUserNameSet;
    private TextView mUserName;
    private RelativeLayout modify_password_rl;

    //七牛上传所需要的变量
    private Bitmap photo;
    /**
     * Upload token and object key from the portrait request's response, read later by upload().
     */
    private String portraittoken;
    private String portraitKey;
    private UploadManager uploadManager;
    //加密
    private String encryptedUserId;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_useset);

        avatarImageView = (CircleImageView) findViewById(R.id.avatarIv);
        avatarImageView.setOnClickListener(this);

        imgbtn_left = (ImageButton) findViewById(R.id.ib_left);
        imgbtn_left.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("账户设置");

        mUserName = (TextView) findViewById(R.id.user_name);
        // Runs before the user check further down, so it needs UserModel.getInstance() and its
        // full name to be non-null; an empty name keeps the layout's default text.
        populateUserDetails();

        mUserNameSet = (RelativeLayout) findViewById(R.id.user_name_set);
        setupNameEntry();

        modify_password_rl = (RelativeLayout) findViewById(R.id.modify_password_rl);
        modify_password_rl.setOnClickListener(this);

        if (UserModel.getInstance() != null && UserModel.getInstance().getmAppId() != -1) {
            userId = UserModel.getInstance().getmAppId();
            encryptedUserId = Encryption.stringToHmacSHA1(Integer.toString(userId),
                    UserModel.getInstance().getSecretKey());

            // Reuses the avatar MainActivity already holds, if any; otherwise the layout's default
            // image stays.
            if (MainActivity.sharedInstance()!=null&&MainActivity.sharedInstance().getUserBitmap() != null) {
                avatarImageView.setImageBitmap(MainActivity.sharedInstance().getUserBitmap());
            }
        }
    }

    /**
     * Reads <path>/<encryptedUserId>.jpg, the same name SaveToDisc writes into the private
     * imageDir, and shows it; a missing file returns quietly without touching the view.
     */
    private void loadImageFromStorage(String path)
    {

        try {
            File f = new File(path, encryptedUserId + ".jpg");
            if (!f.exists()) {
                return;
            }
            FileInputStream fis = new FileInputStream(f);
            try {
                Bitmap b = BitmapFactory.decodeStream(fis);
                avatarImageView.setImageBitmap(b);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void populateUserDetails() {

        String username = UserModel.getInstance().getFullName();
        if (username.length() != 0) {
            mUserName.setText(username);
        }
    }

    private void setupNameEntry() {
        mUserNameSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameEntryAlertDialogFragment fragment = new NameEntryAlertDialogFragment();
                Bundle args = new Bundle();
                args.putString("KEY_TITLE", "设置昵称");
                fragment.setArguments(args);
                // The handler reads the name back from UserModel, not from the alert, so the
                // label, the saved model and the request all use whatever the model holds at that
                // moment.
                fragment.setAlertResponseHandler(new NameEntryAlertDialogFragment.AlertResponseHandler() {
                    @Override
                    public void buttonPressed(NameEntryAlertDialogFragment alert) {
                        mUserName.setText(UserModel.getInstance().getFullName());
                        // The model is saved locally before the network update, so the local copy
                        // keeps the name even if the request fails.
                        UserModel.getInstance().save();
                        updateUserName();

                    }
                });
                fragment.show(getFragmentManager(), "修改昵称");
            }
        });

    }

    private void updateUserName() {
        UserNameRequestMode mode = new UserNameRequestMode();
        mode.setAppId(UserModel.getInstance().getmAppId());
        String username=UserModel.getInstance().getFullName();
        mode.setUserName(username);

        final UpdateUserNameRequest request = new UpdateUserNameRequest(mode);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                // Only a valid response with success false raises an alert; an invalid request
                // ends here silently.
                if (Helpers.isRequestValid(request)) {
                    Boolean success = request.getResponseObject().getBoolean("success");

                    if (!success) {
                        Helpers.errorAlert(UserSettingActivity.this,
                                SDApplication.getAppContext().getString(R.string.error_text),
                                "用户名上传失败，" + request.getErrorStatusMessage());
                    }
                }
            }
        });
        request.executeRequest(getApplicationContext());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarIv:
                // On Marshmallow and above the picker opens only when the permission helper
                // reports camera access; otherwise this tap does nothing further.
                if (Helpers.isVersionEqualOrAboveMarshmallow()) {
                    if (ManagePermissions.doWeHaveCameraPermissions(this, true)) {
                        photoChangeAction();
                    }
                } else {
                    photoChangeAction();
                }
                break;
            case R.id.modify_password_rl:
                   Intent intent = new Intent(this,ModifyPasswordActivity.class);
                   startActivity(intent);
                break;

            case R.id.ib_left:
                finish();
                break;
        }
    }



    private void photoChangeAction() {
        // Kept in a field so loadPhotoMethod and takePhotoMethod can dismiss it; each avatar tap
        // builds a new dialog.
        dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        // Window features must be requested before setContentView, so this order is needed.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent background, so only the layout's own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setContentView(R.layout.fragment_photo_gallery);
        // Applied after the content is set, making the dialog span the screen width and wrap its
        // height.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        photoEdit(dialog);

        dialog.show();

    }

    private void photoEdit(Dialog dialog) {
        mChooseFromPhotosLayout = (TextView) dialog.findViewById(R.id.chooseFromPhotosLayout);
        mTakePhotoLayout = (TextView) dialog.findViewById(R.id.takePhotoLayout);

        mChooseFromPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhotoMethod();
            }
        });


        mTakePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoMethod();
            }
        });
    }

    private void loadPhotoMethod() {
        dialog.dismiss();
        // Picks from the external image store; the result comes back under RESULT_LOAD_IMAGE.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private void takePhotoMethod() {

        dialog.dismiss();
        try {
            // The file is created before the intent so EXTRA_OUTPUT points at a real file; an
            // IOException, or no camera app answering, is caught and only logged.
            photoFile = createImageFile();
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

            startActivityForResult(intent, REQUEST_TAKE_PHOTO);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private File createImageFile() throws IOException {
        // Temporary image file in the external cache directory
        File storageDir = getExternalCacheDir();
        // createTempFile inserts random characters between prefix and suffix, so each capture gets
        // a new file in the external cache.
        File image = File.createTempFile(
                encryptedUserId, /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Recorded now so cropping can still find the photo when the camera returns no data.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.LogMessage("MyPhoto", "Resuming... " + requestCode + "," + resultCode);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

            if (data.getData().getPath().startsWith("/external")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(),
                        filePathColumn, null, null, null);
                // Only the first row is read.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                mCurrentPhotoPath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                mCurrentPhotoPath = data.getData().getPath();
            }
            cropPicture();
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)

        {
            // When a camera app returns a URI, getPath resolves it; if the lookup fails it yields
            // "" and the check below restores photoFile's path.
            if (null != data && data.getData() != null) {
                mCurrentPhotoPath = getPath(data.getData());
            }

            if (Helpers.isEmpty(mCurrentPhotoPath) && photoFile != null) {
                mCurrentPhotoPath = photoFile.getPath();
            }

            if (!Helpers.isEmpty(mCurrentPhotoPath)) {

                cropPicture();

            }
        }

        // Checked as a separate if, independent of the chain above; the request code alone keeps
        // it apart from the other two results.
        if (requestCode == REQUEST_CROP_ICON && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // cropPicture asked for return-data, so the crop activity puts the bitmap itself
                // in the extras under "data".
                photo = (Bitmap) data.getExtras().getParcelable("data");
                avatarImageView.setImageBitmap(photo);
                if (MainActivity.sharedInstance() != null) {
                    MainActivity.sharedInstance().setUserBitmap(photo);
                }
                // Saving runs on a background task while the upload request starts at once; both
                // use the same bitmap.
                new SaveToDisc().execute(photo);
                //调用七牛云请求，一步步进行
                updateUserPortrait(photo);
            } else {
                // A crop that reports success but returns no extras only raises an alert; the
                // avatar is left unchanged.
                Helpers.errorAlert(this, getString(R.string.error_text), "获取照片出现了未知问题");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for changes the activity handles itself; o is the same object as newConfig,
        // so assigning portrait already changes newConfig before the superclass sees it.
        Log.i("UserInfoActivity", "onConfigurationChanged");
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("UserInfoActivity", "横屏");
            // 设置为竖屏
            Configuration o = newConfig;
            o.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(o);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("UserInfoActivity", "竖屏");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes the cropped avatar to app-private storage as imageDir/<encryptedUserId>.jpg, the file
     * loadImageFromStorage reads.
     */
    private class SaveToDisc extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            Boolean b = true;
            ContextWrapper cw = new ContextWrapper(UserSettingActivity.this);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File mypath = new File(directory, encryptedUserId + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(mypath);
                // PNG is lossless, so the quality value 100 has no effect here.
                params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening, compressing or closing turns the result false, and
                // onPostExecute then shows an alert on the UI thread.
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!aBoolean) {
                Helpers.errorAlert(UserSettingActivity.this, getString(R.string.error_text), "获取照片遇到了些问题");
            }

        }
    }

    /**
     * Two steps: the server request returns a key and token, and only then does upload() send the
     * bitmap bytes with them.
     */
    private void updateUserPortrait(final Bitmap bitmap) {
        UserPortraitRequestMode mode = new UserPortraitRequestMode();
        mode.setAppId(UserModel.getInstance().getmAppId());
        // Fixed portrait value sent with the request; the real image is uploaded afterwards.
        mode.setPortrait("pingjia");

        UserPortraitRequest request = new UserPortraitRequest(mode);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        // Upload starts only when success is true and both key and token are
                        // non-empty; a success with either one empty stops here without an alert.
                        Boolean success = request.getResponseObject().getBoolean("success");

                        if (success) {
                            portraitKey = request.getResponseObject().getString("portrait");
                            portraittoken = request.getResponseObject().getString("token");
                            if (!Helpers.isEmpty(portraitKey) && !Helpers.isEmpty(portraittoken)) {
                                // The toast appears once complete() reports the upload done.
                                upload();//开启七牛上传流程
                            }
                        } else {
                            Helpers.errorAlert(UserSettingActivity.this,
                                    SDApplication.getAppContext().getString(R.string.error_text),
                                    request.getErrorStatusMessage());
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged; the log line below still runs.
                        e.printStackTrace();
                    }
                    Logger.LogMessage("updateUserPortrait", "获取密匙和token成功");
                } else {
                    Helpers.errorAlert(UserSettingActivity.this,
                            SDApplication.getAppContext().getString(R.string.error_text),
                            request.getErrorStatusMessage());
                    Logger.LogMessage("updateUserPortrait", "头像上传出错" + request.getErrorStatusMessage());
                }
            }

            // Creates the upload manager lazily and keeps it for later uploads; the bytes come
            // from the bitmap passed to updateUserPortrait.
            private void upload() {
                if (uploadManager == null) {
                    uploadManager = new UploadManager();
                }
                byte[] data = BitmapUtils.Bitmap2Bytes(bitmap);
                String key = portraitKey;
                String token = portraittoken;
                // The final null means no extra upload options.
                uploadManager.put(data, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // On failure the error text is shown and MainActivity is left as it was.
                        if (!info.isOK()) {
                            Helpers.errorAlert(UserSettingActivity.this, getString(R.string.error_text), info.error);
                            return;
                        }
                        ToastUtils.showSafeToast(UserSettingActivity.this,"头像修改成功");
                        if (MainActivity.sharedInstance() != null) {
                            // Pushes the cropped bitmap to MainActivity again, then calls its
                            // getUserPortrait.
                            MainActivity.sharedInstance().setUserBitmap(photo);
                            MainActivity.sharedInstance().getUserPortrait();
                        }
                    }
                }, null);
            }
        });
        request.executeRequest(this);

    }

    private void cropPicture() {
        // With no path recorded nothing happens, and no crop result will arrive.
        if (mCurrentPhotoPath != null) {
            File file = new File(mCurrentPhotoPath);
            Uri uri = Uri.fromFile(file);
            try {
                // No public app is required to handle this action, so ActivityNotFoundException is
                // caught and shown as a toast instead of crashing.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(uri, "image/*");
                cropIntent.putExtra("crop", "true");
                // Equal aspect values request a square crop, which outputX and outputY then scale
                // to DEFAULT_WIDTH by DEFAULT_HEIGHT.
                cropIntent.putExtra("aspectX", 2);
                cropIntent.putExtra("aspectY", 2);
                cropIntent.putExtra("outputX", DEFAULT_WIDTH);
                cropIntent.putExtra("outputY", DEFAULT_HEIGHT);
                cropIntent.putExtra("return-data", true);
                startActivityForResult(cropIntent, REQUEST_CROP_ICON);

            } catch (ActivityNotFoundException e) {
                String errorMessage = "Your device doesn't support the crop action!";
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast.show();
                Logger.LogStackTrace(TAG);
            }
        }
    }

    /**
     * Looks up the DATA column for a content URI through the application context; returns "" when
     * the cursor is null or any step throws, for example getString on an empty cursor, and the
     * cursor is closed in every case.
     */
    private String getPath(Uri uri) {
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = SDApplication.getAppContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            return path;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
