/*
 * Declares the callback through which a fragment passes a Uri to its host.
 */
package com.zendatix.cpic.listeners;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
