// Stand-in for the com.custom.vg.list library's CustomAdapter (not the vendor's code): the base of
// adapters that feed a CustomListView (getCount, getItem, getItemId, getView as in any Adapter).
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
