/*
 * Shows one row per journey with its total, acceleration, deceleration and speed scores, each
 * after a short Chinese label. The adapter keeps the caller's list reference, so the rows follow
 * changes to that list once it is notified. Row views are reused through a holder stored in each
 * view's tag.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.JourneyDetailsModel;

import java.util.List;

public class InestmentRankingListAdapter extends BaseAdapter
{
	private Handler mHandler;
	private LayoutInflater inflater;
	private Context mContext;

	List<JourneyDetailsModel> list;

	public InestmentRankingListAdapter(Context context, List<JourneyDetailsModel> journeys)
	{
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		list = journeys;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView = null;
		if (convertView == null)
		{
			// A new row is inflated and its four score views are cached in the holder; recycled
			// rows read the holder from their tag.
			convertView = inflater.inflate(R.layout.item_invest_r, null);
			holderView = new HolderView();
			holderView.tv_RiskScore = (TextView) convertView.findViewById(R.id.tv_RiskScore);
			holderView.tv_AccelScore = (TextView) convertView.findViewById(R.id.tv_AccelScore);
			holderView.tv_DecelScore = (TextView) convertView.findViewById(R.id.tv_DecelScore);
			holderView.tv_SpeedScore = (TextView) convertView.findViewById(R.id.tv_SpeedScore);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		JourneyDetailsModel journey = list.get(position);
		// Each label is joined to the score by string concatenation, so a score of 85 reads
		// "总分85".
		holderView.tv_RiskScore.setText("总分" + journey.getRiskScore());
		holderView.tv_AccelScore.setText("加速" + journey.getAccelScore());
		holderView.tv_DecelScore.setText("减速" + journey.getDecelScore());
		holderView.tv_SpeedScore.setText("速度" + journey.getSpeedScore());

		return convertView;

	}

	@Override
	public int getCount()
	{
		// The count comes straight from the shared list, so rows and data match only while that
		// list is not changed without a notify.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem returns null and getItemId returns 0, so a click handler must index its own
		// journey list.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public class HolderView
	{
		private TextView tv_RiskScore;
		private TextView tv_AccelScore;
		private TextView tv_DecelScore;
		private TextView tv_SpeedScore;
	}

}
