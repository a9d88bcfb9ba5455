package com.zendatix.cpic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;

import java.util.List;

/**
 * Cells of the province abbreviation picker (京, 津, 沪 ...) laid out by CustomListView, one cell per
 * list entry in list order, so a tapped position indexes the caller's list.
 */
public class MainSexangleAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<String> mList;

    public MainSexangleAdapter(Context context, List<String> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // CustomListView adds every returned view as its own child, so a fresh cell is made each time.
        TextView cell = (TextView) mInflater.inflate(R.layout.item_sexangle, parent, false);
        cell.setText(mList.get(position));
        return cell;
    }
}
