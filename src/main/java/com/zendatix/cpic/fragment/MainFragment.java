package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.HistoryActivity;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

/**
 * Home tab (bt_home): the trip-score charts (HistoryFragment1) once a vehicle (OBD) device is
 * bound, a hint to bind one before that, and the title button that opens the trip list
 * (HistoryActivity). MainActivity calls changLayout() and getDataNoDialig() on every resume.
 */
public class MainFragment extends BaseFragment {
    private final String TAG = "MainFragment";

    private View main_layout_chart, main_layout_unbound;
    private HistoryFragment1 mChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        main_layout_chart = view.findViewById(R.id.main_layout_chart);
        main_layout_unbound = view.findViewById(R.id.main_layout_unbound);
        view.findViewById(R.id.main_btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HistoryActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            changLayout();
            getDataNoDialig();
        }
    }

    /**
     * Shows the charts when an OBD id is stored in UserModel, the bind hint otherwise. The charts
     * are added the first time they are shown; they then load their first page themselves.
     */
    public void changLayout() {
        if (!isViewReady()) {
            return;
        }
        boolean bound = !Helpers.isEmpty(UserModel.getInstance().getmOBDid());
        main_layout_chart.setVisibility(bound ? View.VISIBLE : View.GONE);
        main_layout_unbound.setVisibility(bound ? View.GONE : View.VISIBLE);
        if (bound && mChart == null) {
            mChart = new HistoryFragment1();
            getChildFragmentManager().beginTransaction().add(R.id.main_layout_chart, mChart).commit();
        }
    }

    /**
     * Reloads the charts' first page without a progress dialog, so a trip uploaded meanwhile
     * appears. Nothing is done before the charts have made their view (their own first load).
     */
    public void getDataNoDialig() {
        if (!isViewReady() || mChart == null || mChart.getView() == null) {
            return;
        }
        mChart.reloadNoDialog();
        Logger.LogMessage(TAG, "getDataNoDialig");
    }
}
