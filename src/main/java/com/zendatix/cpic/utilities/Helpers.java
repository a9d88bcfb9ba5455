/*
 * Static helpers used across screens: a check that a request came back without an error code,
 * string tests and joining, alert dialogs that all go through one private showAlert, a check that
 * Bluetooth is on, and BLE connection and scan flags shared by the whole process. The alert
 * methods differ only in the icon, buttons and cancelability they pass to showAlert. The BLE flags
 * are volatile fields read and written through static accessors, so every thread sees the latest
 * value, but no check-then-set across them is atomic.
 */
package com.zendatix.cpic.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requeststhirdparty.BaseRequestWeizhang;

import java.util.ArrayList;

/**
 * Shared helpers: request checks, alert dialogs, string helpers and the process-wide BLE flags.
 */
public class Helpers {

    /**
     * Label of the positive button in errorAlert and successAlert.
     */
    private static final String OK = "确定";

    /**
     * Volatile so a value written on one thread is seen at once by the others; each flag is read
     * and written on its own, with no lock tying the flags together.
     */
    private static volatile boolean sIsConnectedBLE;
    private static volatile boolean sIsBLETryingToConnect;
    private static volatile boolean sIsBLEScanRunning;
    private static volatile boolean sBLESupport;

    /**
     * True when the server answered with no error code (error status code -1).
     */
    public static boolean isRequestValid(BaseRequest request) {
        // An error status of -1 means no error code was recorded; a null request counts as failed.
        return request != null && request.getErrorStatusCode() == -1;
    }

    /**
     * The same for the third-party violation server: its answer parsed and held no ErrorCode.
     */
    public static boolean isRequestValid(BaseRequestWeizhang request) {
        return request != null && request.getErrorStatusCode() == -1;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The non-empty parts joined with separator; "" for none.
     */
    public static String joinWithString(ArrayList<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                // Empty and null parts are skipped and the separator goes only between kept parts:
                // ["a", "", "b"] with ", " gives "a, b", and a null list gives "".
                if (isEmpty(part)) continue;
                if (sb.length() > 0) sb.append(separator);
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static boolean isVersionEqualOrAboveMarshmallow() {
        // Marshmallow is API level 23, the first level with runtime permission requests.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // ---- alerts ----

    public static void errorAlert(Context context, String title, String message) {
        // Cancelable, with no action on the button, so the button only closes the dialog.
        showAlert(context, title, message, android.R.drawable.ic_dialog_alert, OK, null, null, null, true);
    }

    public static void warningAlert(Context context, String title, String message) {
        errorAlert(context, title, message);
    }

    /**
     * One "确定" button that runs listener; not cancelable, so the listener always runs.
     */
    public static void successAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showAlert(context, title, message, android.R.drawable.ic_dialog_info, OK, listener, null, null, false);
    }

    /**
     * Button label1 runs label1Action, button label2 runs label2Action. An empty label2 hides
     * that button and makes the dialog not cancelable (label1 is then the only way out).
     */
    public static void confirmAlert(Context context, String title, String message, String label1, String label2,
                                    DialogInterface.OnClickListener label2Action,
                                    DialogInterface.OnClickListener label1Action) {
        boolean hasSecond = !isEmpty(label2);
        // The parameters arrive with label2Action before label1Action; label1 becomes the positive
        // button, and an icon of 0 means no icon.
        showAlert(context, title, message, 0, label1, label1Action, hasSecond ? label2 : null, label2Action, hasSecond);
    }

    public static void showServerError(Activity activity) {
        errorAlert(activity, "错误", "无法连接服务器，请检查网络后重试");
    }

    private static void showAlert(Context context, String title, String message, int icon,
                                  String positive, DialogInterface.OnClickListener positiveAction,
                                  String negative, DialogInterface.OnClickListener negativeAction,
                                  boolean cancelable) {
        // With no context or a finishing activity the alert is only logged, because the dialog
        // would belong to a window that is going away.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            Logger.LogMessage("Helpers", "alert not shown: " + title + " " + message);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, positiveAction);
        // The icon is set only together with a non-empty title.
        if (icon != 0 && !isEmpty(title)) {
            builder.setIcon(icon);
        }
        // A null negative label leaves the dialog with the positive button alone.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeAction);
        }
        builder.show();
    }

    // ---- Bluetooth ----

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = null;
        if (context != null) {
            // Asks the BluetoothManager service for the adapter first and falls back to the
            // default adapter; if there is no adapter at all, as on a device without Bluetooth,
            // the result is false.
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) adapter = manager.getAdapter();
        }
        if (adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setAsBLESupport(boolean supported) {
        sBLESupport = supported;
    }

    public static boolean getIsConnectedBLE() {
        return sIsConnectedBLE;
    }

    public static void setIsConnectedBLE(boolean connected) {
        sIsConnectedBLE = connected;
    }

    public static boolean getIsBLETryingToConnect() {
        return sIsBLETryingToConnect;
    }

    public static void setIsBLETryingToConnect(boolean trying) {
        sIsBLETryingToConnect = trying;
    }

    public static boolean getIsBLEScanRunning() {
        return sIsBLEScanRunning;
    }

    public static void setIsBLEScanRunning(boolean running) {
        sIsBLEScanRunning = running;
    }
}
