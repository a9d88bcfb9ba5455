package com.zendatix.cpic.ui_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that is drawn half transparent while pressed or disabled, so a tap shows on
 * buttons whose picture has no pressed state of its own.
 */
public class DimmableImageButton extends ImageButton {

    public DimmableImageButton(Context context) {
        super(context);
    }

    public DimmableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DimmableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? 0.5f : 1f);
    }
}
