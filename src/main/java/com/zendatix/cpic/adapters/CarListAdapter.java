/*
 * Adapts the user's car list for a ListView. getView recycles row views and fills both text fields
 * of every row from the car at that position.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.CarAllbean;

import java.util.List;

/**
 * One row per car of the user: plate, car type and the city its violations are queried in.
 */
public class CarListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final List<CarAllbean.CarListBean> mList;

    public CarListAdapter(Context context, List<CarAllbean.CarListBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the car's own id, not its position.
        return mList.get(position).getCarId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; both fields are set on every call, so a recycled row keeps
        // no text from its previous car.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_car_list, parent, false);
        }
        // Car type "01" shows the large-car label and any other value the small-car label,
        // followed by the city name.
        CarAllbean.CarListBean car = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_car_no)).setText(car.getCarNo());
        ((TextView) convertView.findViewById(R.id.tv_car_info)).setText(mContext.getString(R.string.weizhang_car_info,
                mContext.getString("01".equals(car.getCarType()) ? R.string.weizhang_car_large : R.string.weizhang_car_small),
                car.getCityName()));
        return convertView;
    }
}
