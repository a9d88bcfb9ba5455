/*
 * Lists the sub-cities of the city stored in AppModel.selecedListBean. That shared field is both
 * the input and the result: a tap overwrites it with the chosen sub-city, while back leaves the
 * parent city in place.
 */
package com.zendatix.cpic.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.CityfirstListAdapter;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.models.Citybean;

import java.util.List;

/**
 * Second step of the city picker: the sub-cities of the city in AppModel.selecedListBean. A tap
 * puts the sub-city there instead and closes; back keeps the parent city.
 */
public class WeizhangCitySelectTwoActivity extends BaseActivity {

    private List<Citybean.DataBean.ListBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcar_city);
        Citybean.DataBean.ListBean parent = AppModel.getInstance().selecedListBean;
        // With no parent or no sub-city list there is nothing to show, so the screen closes at
        // once.
        if (parent == null || parent.getSubcities() == null) {
            finish();
            return;
        }
        mList = parent.getSubcities();
        ((TextView) findViewById(R.id.txt_title)).setText(parent.getName());
        findViewById(R.id.imgbtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_bluetooth_list);
        listView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        listView.setDividerHeight(2);
        // The adapter gets the same list that the click handler indexes, so a tapped position
        // picks the matching sub-city.
        listView.setAdapter(new CityfirstListAdapter(this, mList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent city is replaced, so whatever reads AppModel next sees the sub-city
                // instead.
                AppModel.getInstance().selecedListBean = mList.get(position);
                finish();
            }
        });
    }
}
