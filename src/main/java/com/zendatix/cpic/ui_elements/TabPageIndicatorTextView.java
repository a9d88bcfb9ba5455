package com.zendatix.cpic.ui_elements;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendatix.cpic.R;

/**
 * The label of one tab of a page indicator: blue while its page is selected, grey otherwise.
 */
public class TabPageIndicatorTextView extends TextView {

    public TabPageIndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelect(boolean selected) {
        setSelected(selected);
        setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.weizhang_tab_selected : R.color.text_grey));
    }
}
