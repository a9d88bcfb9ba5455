/*
 * Feeds a ListView from a list of MessageBean, one row per message. Each row is inflated or reused
 * and filled with a type label, the creation time and the message text.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.MessageBean;

import java.util.ArrayList;

/**
 * Rows of the system message list: the type's name, the time and the text.
 */
public class SystemMessageAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * This is the caller's own list, not a copy, and the count and the rows read it on every call.
     */
    private final ArrayList<MessageBean> mList;

    public SystemMessageAdapter(Context context, ArrayList<MessageBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row the ListView passes back for recycling is reused; only otherwise is a new one
        // inflated against parent without being attached.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_system_message, parent, false);
        // The label is chosen from the type: 2 shows the account label, and any other value,
        // unknown ones included, shows the notice label.
        MessageBean message = mList.get(position);
        ((TextView) row.findViewById(R.id.message_type)).setText(message.getType() == 2
                ? R.string.message_type_account : R.string.message_type_notice);
        ((TextView) row.findViewById(R.id.message_time)).setText(message.getCreateTime());
        ((TextView) row.findViewById(R.id.message_text)).setText(message.getMessage());
        return row;
    }
}
