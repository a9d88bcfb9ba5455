package com.zendatix.cpic.ui_elements;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatix.cpic.R;

/**
 * A small modal busy indicator: spinner plus optional message, centred on the screen.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context, R.style.ProgressHUD);
        setContentView(R.layout.progress_hud);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    private void setMessage(CharSequence message) {
        TextView text = (TextView) findViewById(R.id.hud_message);
        text.setText(message);
        text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a HUD. A cancelable one is closed by Back (calling cancelListener, which may be null).
     * Nothing is shown for a finishing activity; the returned HUD can still be dismissed.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD hud = new ProgressHUD(context);
        hud.setMessage(message);
        ((ProgressBar) hud.findViewById(R.id.hud_progress)).setIndeterminate(indeterminate);
        hud.setCancelable(cancelable);
        hud.setCanceledOnTouchOutside(false);
        hud.setOnCancelListener(cancelListener);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            hud.show();
        }
        return hud;
    }

    @Override
    public void dismiss() {
        // The activity may already be gone when a request finishes.
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }
}
