/*
 * Shows the user's total gift money and a list of dated amounts, both loaded from a
 * PresentMoneyRequest that is sent encrypted with the current app id and device token. A load
 * starts in onCreateView. It runs again on pull-to-refresh, on a "RefreshDataReceive" broadcast,
 * and when the fragment is shown again after a failed load. The reply's "totalGiveMoney" fills the
 * header text and the static PRESENT_MONEY, and each "giveMoneyArray" entry becomes a
 * PresentMoneyBean that a fresh adapter binds to the list view. The "more" row toggles a button
 * panel, and each of its four buttons opens WebViewActivity.
 */
package com.zendatix.cpic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.WebViewActivity;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.PresentMoneyRequest;
import com.zendatix.cpic.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 如何赢礼金
 */
public class PresentMoneyFrangment extends BaseFragment implements
		View.OnClickListener {
	private final String TAG = "PresentMoneyFrangment";
	private TextView present_textview_money;
	private TextView present_money_text_more;
	private ImageView present_money_image_more;
	private View r_more;
	private View l_imagebtn;
	/**
	 * True while l_imagebtn and the "more" text are visible; each r_more click flips it.
	 */
	private boolean isBottomShow = true;
	private ListView present_money_listview;
	private Button presentMoneyButton0, presentMoneyButton1,
			presentMoneyButton2, presentMoneyButton3;
	private PullRefreshLayout pullrefersh;
	/**
	 * Set when a load fails or the reply reports success false; onHiddenChanged clears it and
	 * retries once the fragment is visible again.
	 */
	private boolean isGetDataFailed = false;
	/**
	 * Registered in onCreateView under the action "RefreshDataReceive" and unregistered in
	 * onDestroy through the host activity.
	 */
	private RefreshDataReceive mRefreshDataReceive; // 刷新广播

	// 礼金内容
	public static String PRESENT_MONEY = "0";
	/**
	 * One list instance for the fragment's life; each load clears and refills it, and every
	 * adapter keeps this same reference.
	 */
	private List<PresentMoneyBean> presentMoneyList = new ArrayList<PresentMoneyBean>();
	/**
	 * Stays null until a reply has been parsed far enough to build an adapter, so the catch block
	 * checks it before notifying.
	 */
	private PresentMoneyAdspter mPresentMoneyAdspter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_present_money, container, false);
		mRefreshDataReceive = new RefreshDataReceive();
		getActivity().registerReceiver(mRefreshDataReceive,
				new IntentFilter("RefreshDataReceive"));
		initView(view);
		// False because no pull gesture started this load, so the refresh header is not completed.
		getPresentMoneyList(false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mRefreshDataReceive);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Retries only on becoming visible after a failed load; an earlier successful load is not
		// repeated.
		if (!isHidden()) {
			if (isGetDataFailed) {
				isGetDataFailed = false;
				getPresentMoneyList(false);
			}
		}
	}

	void initView(View view) {
		present_textview_money = (TextView) view
				.findViewById(R.id.present_textview_money);
		present_money_text_more = (TextView) view
				.findViewById(R.id.present_money_text_more);
		present_money_image_more = (ImageView) view
				.findViewById(R.id.present_money_image_more);
		r_more = view.findViewById(R.id.r_more);
		l_imagebtn = view.findViewById(R.id.l_imagebtn);
		present_money_listview = (ListView) view
				.findViewById(R.id.present_money_listview);

		presentMoneyButton0 = (Button) view.findViewById(R.id.present_money_i0);
		presentMoneyButton1 = (Button) view.findViewById(R.id.present_money_i1);
		presentMoneyButton2 = (Button) view.findViewById(R.id.present_money_i2);
		presentMoneyButton3 = (Button) view.findViewById(R.id.present_money_i3);
		// The fragment handles all four buttons and r_more itself, dispatching on view id in
		// onClick.
		presentMoneyButton0.setOnClickListener(this);
		presentMoneyButton1.setOnClickListener(this);
		presentMoneyButton2.setOnClickListener(this);
		presentMoneyButton3.setOnClickListener(this);

		r_more.setOnClickListener(this);

		// 刷新
		pullrefersh = (PullRefreshLayout) view.findViewById(R.id.pullrefersh);
		pullrefersh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// True so that requestFinished closes the refresh header with the current time.
				getPresentMoneyList(true);
			}
		});
	}

	// 本数据适配器
	public class PresentMoneyAdspter extends BaseAdapter {
		/**
		 * Holds the caller's list reference, so clearing presentMoneyList also empties this
		 * adapter's data.
		 */
		private LayoutInflater layoutInflater;
		private List<PresentMoneyBean> data;
		private Context context;

		public PresentMoneyAdspter(Context context,
				List<PresentMoneyBean> presentMoneyBean) {
			this.context = context;
			this.data = presentMoneyBean;
			this.layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
		 */
		public final class ViewHolder {
			public TextView time;
			public TextView money;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not identify an entry across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A null convertView means no recycled row exists; a new row is inflated without a
			// parent and tagged with its holder.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_present_money, null);
				mViewHolder.money = (TextView) convertView
						.findViewById(R.id.item_present_money);
				mViewHolder.time = (TextView) convertView
						.findViewById(R.id.item_present_time);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.time.setText(data.get(position).getStartTime());
			// The double becomes text by concatenation, e.g. 12.5 shows as "12.5" and 10 as
			// "10.0".
			mViewHolder.money.setText(data.get(position).getGiveMoney() + "");

			return convertView;
		}

	}

	// 本数据模型
	class PresentMoneyBean {
		String startTime;
		double giveMoney;

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public double getGiveMoney() {
			return giveMoney;
		}

		public void setGiveMoney(double giveMoney) {
			this.giveMoney = giveMoney;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// When isBottomShow is true, the panel and text are hidden and the up arrow is set;
		// otherwise they are shown again with the "more" image.
		case R.id.r_more:
			if (isBottomShow) {
				l_imagebtn.setVisibility(View.GONE);
				present_money_text_more.setVisibility(View.GONE);
				present_money_image_more
						.setImageResource(R.drawable.present_money_up);
				isBottomShow = false;
			} else {
				l_imagebtn.setVisibility(View.VISIBLE);
				present_money_text_more.setVisibility(View.VISIBLE);
				present_money_image_more
						.setImageResource(R.drawable.more);
				isBottomShow = true;
			}

			break;
		case R.id.present_money_i0:
		case R.id.present_money_i1:
		case R.id.present_money_i2:
		case R.id.present_money_i3:
			// All four buttons start the same WebViewActivity with the same "linkUrl" extra; with
			// no break, control then reaches default, which only breaks.
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("linkUrl", "");
			startActivity(intent);

		default:
			break;
		}
	}

	/**
	 * Builds and sends one request. The handler runs after the request ends and writes to views
	 * set up by initView and to the shared list.
	 */
	public void getPresentMoneyList(final boolean isrefresh) {
		PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
		mode.setAppId(UserModel.getInstance().getmAppId());
		mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		Logger.LogMessage(TAG,
				"DeviceToken : " + (UserModel.getInstance().getmDeviceToken() != null ? "***" : null));
		PresentMoneyRequest request = new PresentMoneyRequest(mode);
		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {

			@Override
			public void requestFinished(BaseRequest request) {
				// Only loads started by a pull close the header, stamped with the current date and
				// time in the default locale format.
				if (isrefresh) {
					pullrefersh.onComplete(DateFormat.getDateTimeInstance()
							.format(new Date()));
				}
				if (Helpers.isRequestValid(request)) {
					try {
						boolean success = request.getResponseObject()
								.getBoolean("success");
						// A false "success" shows an alert and marks the failure, but parsing
						// still goes on with the same reply.
						if (!success) {
							Helpers.errorAlert(getActivity(),
									SDApplication.getAppContext().getString(
											R.string.error_text),
									request.getErrorStatusMessage());

							isGetDataFailed = true;
						}
						// 总礼金
						PRESENT_MONEY = request.getResponseObject().getString(
								"totalGiveMoney");
						Logger.LogMessage(TAG, "totalGiveMoney = "
								+ PRESENT_MONEY);
						// The static field keeps the last total after this fragment's views are
						// gone.
						present_textview_money.setText(PRESENT_MONEY);
						// Each element needs both "giveMoney" and "startTime". A missing key
						// throws, leaving the list partly filled; the catch tells the adapter.
						JSONArray jsonArray = request.getResponseObject()
								.getJSONArray("giveMoneyArray");
						// Cleared only now, under the new reply, so each load rebuilds the list
						// instead of appending to the previous entries.
						presentMoneyList.clear();
						// An empty array leaves the list empty, so the list view shows no rows.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							PresentMoneyBean mBean = new PresentMoneyBean();
							mBean.setGiveMoney(item.getDouble("giveMoney"));
							mBean.setStartTime(item.getString("startTime"));
							presentMoneyList.add(mBean);
						}
						// 解析数据绑定到适配器上
						mPresentMoneyAdspter = new PresentMoneyAdspter(
								getActivity(), presentMoneyList);
						// Every parsed reply sets a new adapter rather than notifying the old one.
						present_money_listview
								.setAdapter(mPresentMoneyAdspter);
					} catch (Exception ex) {
						ex.printStackTrace();
						// The old adapter shares the partly refilled list, so notifying it redraws
						// the rows parsed before the error; with no adapter yet, nothing is
						// redrawn.
						if (mPresentMoneyAdspter != null) {
							mPresentMoneyAdspter.notifyDataSetChanged();
						}
					}
				} else {
					Helpers.errorAlert(getActivity(), SDApplication
							.getAppContext().getString(R.string.error_text),
							request.getErrorStatusMessage());

					// Marks the failure so that the next time the fragment is shown, another load
					// is tried.
					isGetDataFailed = true;
				}
			}
		});
		request.executeRequest(getActivity());

	}

	// 广播
	private class RefreshDataReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action string used in the IntentFilter at registration.
			if (intent.getAction().equals("RefreshDataReceive")) {
				Logger.LogMessage(TAG, "PresentMoneyFrangment RefreshDataReceive");
				getPresentMoneyList(false);
			}

		}

	}
}
