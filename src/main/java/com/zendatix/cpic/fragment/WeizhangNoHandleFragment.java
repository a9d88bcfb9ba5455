/*
 * Lists unhandled violations from the shared AppModel, or shows an empty-state layout when that
 * list is null. onCreateView attaches an adapter over an empty local list. Once the view exists,
 * onViewCreated either swaps in an adapter over AppModel's list or hides the ListView.
 */
package com.zendatix.cpic.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.NoWeizhangListAdapter;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.models.NoWeizhangbean;

import java.util.ArrayList;
import java.util.List;

public class WeizhangNoHandleFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "WeizhangNoHandleFragment";
    View view;
    RelativeLayout rl_null;
    TextView tv_blue;
    private ListView m_listview;
    NoWeizhangListAdapter noWeizhangListAdapter;
    /**
     * Empty until onViewCreated points it at the AppModel list.
     */
    List<NoWeizhangbean> list = new ArrayList<>();
    private ArrayList<NoWeizhangbean> weizhangList = new ArrayList<>();

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weizhang_nohandle, container, false);
        rl_null = (RelativeLayout) view.findViewById(R.id.rl_null);
        tv_blue = (TextView) view.findViewById(R.id.tv_blue);
        m_listview = (ListView) view.findViewById(R.id.lv_bluetooth_list);
        // Gives the ListView an adapter before onViewCreated decides what to show.
        noWeizhangListAdapter = new NoWeizhangListAdapter(getActivity(), list);
        // A 2-pixel divider in #f6f6f6; onViewCreated sets the same divider again when it replaces
        // the adapter.
        m_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        m_listview.setDividerHeight(2);
        m_listview.setAdapter(noWeizhangListAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads AppModel's list by reference rather than copying it.
        weizhangList = AppModel.getInstance().noWeizhangbeanList;

        // Only null selects the empty state. An empty but non-null list still shows the ListView
        // with no rows, and rl_null stays hidden.
        if (weizhangList != null) {
            m_listview.setVisibility(View.VISIBLE);
            rl_null.setVisibility(View.GONE);
            list = weizhangList;
            noWeizhangListAdapter = new NoWeizhangListAdapter(getActivity(), list);
            m_listview.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
            m_listview.setDividerHeight(2);
            m_listview.setAdapter(noWeizhangListAdapter);
        } else {
            m_listview.setVisibility(View.GONE);
            rl_null.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }
}
