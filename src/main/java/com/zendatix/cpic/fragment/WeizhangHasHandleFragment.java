/*
 * Inflates the handled-violations layout and keeps references to the root view and its rl_null
 * view. No listeners are registered here, and onClick and onResume add no behaviour.
 */
package com.zendatix.cpic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zendatix.cpic.R;

public class WeizhangHasHandleFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "WeizhangHasHandleFragment";
    View view;
    RelativeLayout rl_null;
    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weizhang_hashandle, container, false);
        // rl_null is looked up here but not used anywhere else in this class.
        rl_null = (RelativeLayout)view.findViewById(R.id.rl_null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }
}
