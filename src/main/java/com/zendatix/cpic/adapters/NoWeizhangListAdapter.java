/*
 * Binds a list of records to list-view rows. getCount reports the list size. getView inflates
 * item_noweizhang only when no recycled row is offered, caches its five text views in a HolderView
 * set as the row's tag, then fills them from the record at the position. Dates arrive as strings
 * of epoch seconds, and toFormatString renders them in the device's default locale and time zone.
 * The list is kept by reference, so the adapter shows the caller's later changes once the view is
 * refreshed.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.NoWeizhangbean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoWeizhangListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context mContext;
	List<NoWeizhangbean> list;

	public NoWeizhangListAdapter(Context context, List<NoWeizhangbean> violations){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		list = violations;
	}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A recycled row already carries its HolderView as the tag, so the findViewById
			// lookups run once per inflated row rather than once per bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_noweizhang, null);
				holderView = new HolderView();
				holderView.pinglun_time = (TextView) convertView.findViewById(R.id.pinglun_time);//时间
				holderView.pinglun_name = (TextView) convertView.findViewById(R.id.pinglun_name);//地点
				holderView.pinglun_contend = (TextView) convertView.findViewById(R.id.pinglun_content);//记录
				holderView.pinglun_money = (TextView) convertView.findViewById(R.id.pinglun_money);//金额
				holderView.pinglun_fen = (TextView) convertView.findViewById(R.id.pinglun_fen);//扣分

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.pinglun_time.setText(toFormatString(list.get(position).getDate()));
			holderView.pinglun_name.setText(list.get(position).getAddress());
			holderView.pinglun_contend.setText(list.get(position).getDetail());
			holderView.pinglun_money.setText(list.get(position).getMoney());
			holderView.pinglun_fen.setText(list.get(position).getPoint());
			return convertView;
		}
		public String toFormatString(String date) {
			String result = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm", Locale.getDefault());
				// Long.parseLong throws NumberFormatException for null, empty or non-numeric text,
				// so those inputs all yield an empty string.
				long dataLong = Long.parseLong(date);

				// The stored value is in seconds and Date expects milliseconds; for example
				// "1500000000" becomes 1500000000000 ms before formatting.
				result = sdf.format(new Date(dataLong * 1000));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Holds the views looked up once at inflation so rebinding a recycled row only calls
		 * setText.
		 */
		private class HolderView {
			private TextView pinglun_time;
			private TextView pinglun_name;
			private TextView pinglun_contend;
			private TextView pinglun_money;
			private TextView pinglun_fen;
		}

}
