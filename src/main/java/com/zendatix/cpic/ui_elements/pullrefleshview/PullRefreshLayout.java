/*
 * The header TextView is added as child 0 in the constructor, so the content view from the layout
 * is child 1. onInterceptTouchEvent records where the finger went down and takes over the gesture
 * once it moves downward past the touch slop while the content is at its top. onTouchEvent then
 * updates the header during the move, and on release either starts the refresh or hides the
 * header. mRefreshing is set on release and cleared only by onComplete, and while it is set a new
 * pull cannot change the header or call the listener again.
 */
package com.zendatix.cpic.ui_elements.pullrefleshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;

/**
 * Pull-to-refresh around one content view (a list). Pulling the content down while it is at its
 * top shows a header; letting go past the header's height calls the OnRefreshListener once, and
 * the header stays ("正在刷新…") until onComplete(time), which hides it and keeps the time to show
 * as the last update on the next pull.
 */
public class PullRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView mHeader;
    /**
     * 56 dp in pixels, truncated: at density 2.0 it is 112 px, used both as the header height and
     * as the pull needed to refresh.
     */
    private final int mTrigger;
    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    /**
     * Y of the last ACTION_DOWN; every pull distance is measured from it.
     */
    private float mDownY;
    private String mLastTime;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTrigger = (int) (56 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mTrigger));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends the refresh; time is shown as the last update. */
    public void onComplete(String time) {
        mRefreshing = false;
        mLastTime = time;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        // For example, with a 16 px slop a 20 px downward move over content already at its top is
        // taken over; while canScrollVertically(-1) is true the list can still scroll up, so it
        // keeps the touch.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing
                && ev.getY() - mDownY > mTouchSlop && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch, so on ACTION_DOWN it uses the previous mDownY, but that case
        // never reads it.
        float pulled = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && pulled > 0) {
                    // With a 112 px trigger, a 100 px pull shows the pull text and a 120 px pull
                    // shows the release text.
                    String text = getContext().getString(pulled >= mTrigger
                            ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
                    if (mLastTime != null) {
                        text += "\n" + getContext().getString(R.string.pull_refresh_last, mLastTime);
                    }
                    mHeader.setText(text);
                    mHeader.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a listener a full pull only hides the header, and no refresh starts.
                if (!mRefreshing && pulled >= mTrigger && mListener != null) {
                    mRefreshing = true;
                    mHeader.setText(R.string.pull_refresh_running);
                    mListener.onRefresh();
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
