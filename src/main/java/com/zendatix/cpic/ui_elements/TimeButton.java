package com.zendatix.cpic.ui_elements;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zendatix.cpic.application.SDApplication;

import java.util.HashMap;

/**
 * Button for sending an SMS code. A click runs the listener set with setOnClickListener and then
 * disables the button for the countdown length, showing "N" + textAfter each second, and
 * textBefore again at the end. The end time is kept in SDApplication.map by onDestroy, so a
 * recreated screen that calls onCreate(savedInstanceState) continues the countdown.
 */
public class TimeButton extends Button implements View.OnClickListener {

    private long mLength = 60 * 1000;
    private String mTextBefore = "发送验证码";
    private String mTextAfter = "秒后重新发送";
    private OnClickListener mOnClickListener;
    /** SystemClock.elapsedRealtime() at which the countdown ends; 0 when not counting. */
    private long mEndTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long remaining = mEndTime - SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                mEndTime = 0;
                setEnabled(true);
                setText(mTextBefore);
            } else {
                setEnabled(false);
                setText(((remaining + 999) / 1000) + mTextAfter);
                mHandler.postDelayed(this, Math.min(1000, remaining));
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    private String mapKey() {
        return "TimeButton" + getContext().getClass().getName() + getId();
    }

    /**
     * Continues a countdown that an earlier instance of the screen saved in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (SDApplication.map == null) {
            return;
        }
        Long endTime = SDApplication.map.remove(mapKey());
        if (endTime != null && endTime > SystemClock.elapsedRealtime()) {
            mEndTime = endTime;
            mTick.run();
        }
    }

    /**
     * Must be called when the screen is destroyed: stops the timer and keeps a running countdown.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
        if (mEndTime > SystemClock.elapsedRealtime()) {
            if (SDApplication.map == null) {
                SDApplication.map = new HashMap<String, Long>();
            }
            SDApplication.map.put(mapKey(), mEndTime);
        }
    }

    public TimeButton setTextAfter(String textAfter) {
        mTextAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        mTextBefore = textBefore;
        if (mEndTime == 0) {
            setText(textBefore);
        }
        return this;
    }

    public TimeButton setLenght(long length) {
        mLength = length;
        return this;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // performClick reaches here even while disabled: ignore clicks during the countdown.
        if (mEndTime != 0) {
            return;
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
        mEndTime = SystemClock.elapsedRealtime() + mLength;
        mTick.run();
    }
}
