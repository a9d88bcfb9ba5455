// Stand-in for the com.custom.vg.list library's CustomListView (not the vendor's code): a view
// group that lays the adapter's cells out left to right, wrapping to a new row when a row is
// full, with dividerWidth pixels between cells and dividerHeight pixels between rows; a tap on a
// cell goes to the com.custom.vg.list.OnItemClickListener. It takes any Adapter, asks it for a new
// view per cell and rebuilds its cells when the data change.
package com.custom.vg.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class CustomListView extends AdapterView<Adapter> {
    private Adapter mAdapter;
    private com.custom.vg.list.OnItemClickListener mItemClickListener;
    private int mDividerWidth;
    private int mDividerHeight;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillCells();
        }

        @Override
        public void onInvalidated() {
            fillCells();
        }
    };

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gap in pixels between two cells of a row. */
    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
    }

    /** Gap in pixels between two rows. */
    public void setDividerHeight(int height) {
        mDividerHeight = height;
        requestLayout();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillCells();
    }

    public void setOnItemClickListener(com.custom.vg.list.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Cells have no selection state here; taps go to the item click listener. */
    @Override
    public void setSelection(int position) {
    }

    private void fillCells() {
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View cell = mAdapter.getView(i, null, this);
            LayoutParams lp = cell.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(CustomListView.this, v, position,
                                mAdapter.getItemId(position));
                    }
                }
            });
            addViewInLayout(cell, i, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        int inner = maxWidth == Integer.MAX_VALUE ? maxWidth : maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(inner, 0),
                    inner == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + mDividerWidth + w > inner) {
                height += rowHeight + mDividerHeight;
                x = 0;
                rowHeight = 0;
            }
            x += (x > 0 ? mDividerWidth : 0) + w;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(widest + getPaddingLeft() + getPaddingRight(), maxWidth);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + mDividerWidth + w > inner) {
                y += rowHeight + mDividerHeight;
                x = 0;
                rowHeight = 0;
            }
            if (x > 0) {
                x += mDividerWidth;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
