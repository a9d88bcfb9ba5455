/*
 * Shows a list of city entries by name, with a right-arrow image only on entries that have
 * sub-cities. The adapter keeps the caller's list reference itself, so changes made to that list
 * show up after notifyDataSetChanged.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.Citybean;

import java.util.List;

public class CityfirstListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context mContext;

	List<Citybean.DataBean.ListBean> list;

	public CityfirstListAdapter(Context context, List<Citybean.DataBean.ListBean> cities)
	{
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		list = cities;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView = null;
		if (convertView == null)
		{
			// The holder caches the name and arrow views on a newly inflated row; a recycled row
			// reads them back from its tag.
			convertView = inflater.inflate(R.layout.item_cityfirst, null);
			holderView = new HolderView();
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}

		String name = list.get(position).getName();
		holderView.tv_name.setText(name);
		Citybean.DataBean.ListBean listbean = list.get(position);
		// Visibility is set in both branches because row views are recycled. An entry with a null
		// or empty subcity list gets GONE, so an arrow left over from an earlier row does not
		// remain.
		if (listbean != null && listbean.getSubcities() != null && listbean.getSubcities().size() > 0)
			holderView.iv_right.setVisibility(View.VISIBLE);
		else
			holderView.iv_right.setVisibility(View.GONE);

		return convertView;

	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem returns null and getItemId returns 0, so callers read the clicked entry from
		// their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public class HolderView
	{
		private TextView tv_name;
		private ImageView iv_right;
	}

}
