package com.zendatix.cpic.fragment;

import android.app.Fragment;

/**
 * Base of the fragments MainActivity shows in its container. They are framework fragments,
 * because MainActivity manages them with getFragmentManager().
 */
public class BaseFragment extends Fragment {

    /**
     * True once the fragment is attached and its view exists. MainActivity calls refresh methods
     * on its tab fragments whenever it resumes, which can be before a fragment's view is built.
     */
    protected boolean isViewReady() {
        return isAdded() && getView() != null;
    }
}
