package com.zendatix.cpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

/**
 * Home tab (bt_home). Greets the user and shows whether a vehicle (OBD) device is bound.
 * MainActivity calls changLayout() and getDataNoDialig() on every resume.
 */
public class MainFragment extends BaseFragment {
    private final String TAG = "MainFragment";

    private TextView main_text_name, main_text_obd;
    private View main_layout_bound, main_layout_unbound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        main_text_name = (TextView) view.findViewById(R.id.main_text_name);
        main_text_obd = (TextView) view.findViewById(R.id.main_text_obd);
        main_layout_bound = view.findViewById(R.id.main_layout_bound);
        main_layout_unbound = view.findViewById(R.id.main_layout_unbound);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changLayout();
        getDataNoDialig();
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
     * Switches between the "device bound" panel (with the OBD id) and the "not bound" hint,
     * according to the OBD id stored in UserModel.
     */
    public void changLayout() {
        if (!isViewReady()) {
            return;
        }
        String obdId = UserModel.getInstance().getmOBDid();
        boolean bound = !Helpers.isEmpty(obdId);
        main_layout_bound.setVisibility(bound ? View.VISIBLE : View.GONE);
        main_layout_unbound.setVisibility(bound ? View.GONE : View.VISIBLE);
        main_text_obd.setText(bound ? getString(R.string.device_no) + obdId : "");
    }

    /**
     * Refreshes the home data without a progress dialog. For now that is the user's name as kept
     * in UserModel (MainActivity fills it from the portrait request); the home screen's server data
     * is loaded here once its request exists.
     */
    public void getDataNoDialig() {
        if (!isViewReady()) {
            return;
        }
        String name = UserModel.getInstance().getFullName();
        main_text_name.setText(Helpers.isEmpty(name) ? getString(R.string.frag_main_hello_guest)
                : getString(R.string.frag_main_hello, name));
        Logger.LogMessage(TAG, "getDataNoDialig");
    }
}
