// Stand-in for the com.custom.vg.list library's OnItemClickListener (not the vendor's code):
// told when a cell of a CustomListView is tapped.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    /** parent is the CustomListView, view the tapped cell, position its adapter position. */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
