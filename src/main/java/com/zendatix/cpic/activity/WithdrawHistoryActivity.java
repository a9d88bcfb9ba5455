/*
 * Shows the user's withdrawal history as a list filled by one server request. onCreate binds the
 * ListView, then initData gives the adapter withdrawList and calls getWithdrawHistory. The adapter
 * keeps a reference to that same list, so the callback refills it in place and calls
 * notifyDataSetChanged to redraw. Each row shows the amount, the apply time and a status text
 * whose wording and color follow the numeric status code.
 */
package com.zendatix.cpic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.WithdrawHistoryRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.WithdrawHistoryRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class WithdrawHistoryActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "WithdrawHistoryActivity";

	/**提现记录list*/
	private ListView withdraw_history_listView;
	/**
	 * Created in initData before the request is sent, so the list shows empty until the callback
	 * fills withdrawList.
	 */
	private WithdrawAdapter mWithdrawAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_history);

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		withdraw_history_listView = (ListView) findViewById(R.id.withdraw_history_listView);
	}

	private void initData() {
		mWithdrawAdapter = new WithdrawAdapter(this);
		// The adapter holds this very list, not a copy, which is why the callback can clear and
		// refill it and then only notify.
		mWithdrawAdapter.setData(withdrawList);
		withdraw_history_listView.setAdapter(mWithdrawAdapter);

		getWithdrawHistory();

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 适配器
	 *
	 */
	class WithdrawAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<WithdrawBean> gridItemList;

		public WithdrawAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<WithdrawBean> gridItemList) {
			this.gridItemList = gridItemList;
		}

		@Override
		public int getCount() {
			// A missing list counts as zero rows instead of failing.
			return gridItemList!=null?gridItemList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return gridItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its three text views cached in a ViewHolder tag; a
			// recycled row reuses that tag and skips the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_withdraw_history_list, null);
				viewHolder = new ViewHolder();

				viewHolder.withdraw_history_money = (TextView) convertView.findViewById(R.id.withdraw_history_money);
				viewHolder.withdraw_history_status = (TextView) convertView.findViewById(R.id.withdraw_history_status);
				viewHolder.withdraw_history_time = (TextView) convertView.findViewById(R.id.withdraw_history_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.withdraw_history_money.setText("提现金额：¥" + gridItemList.get(position).getMoney()+"元");
			viewHolder.withdraw_history_time.setText(gridItemList.get(position).getApplyTime());

			// Status codes 0, 1 and 2 each set a label and a color; any other code leaves the
			// status view as the layout or a previously shown row left it.
			switch (gridItemList.get(position).getStatus()) {
			case 0:
				viewHolder.withdraw_history_status.setText("等待中");
				viewHolder.withdraw_history_status.setTextColor(getResources().getColor(R.color.journey_blue));
				break;

			case 1:
				viewHolder.withdraw_history_status.setText("已转账");
				viewHolder.withdraw_history_status.setTextColor(getResources().getColor(R.color.journey_green));
				break;

			case 2:
				viewHolder.withdraw_history_status.setText("提现失败");
				viewHolder.withdraw_history_status.setTextColor(getResources().getColor(R.color.journey_red));
				break;

			default:
				break;
			}




			return convertView;
		}
	}
	/**
	 * 缓存
	 *
	 */
	class ViewHolder {
		public TextView withdraw_history_money;

		public TextView withdraw_history_status;

		public TextView withdraw_history_time;
	}

	private List<WithdrawBean> withdrawList = new ArrayList<WithdrawBean>();

	/**
	 * 提现历史记录
	 */
	public void getWithdrawHistory() {
		// Only the user's app id and device token are sent; the reply's withdrawCashArray becomes
		// withdrawList.
		WithdrawHistoryRequestModel mode = new WithdrawHistoryRequestModel();
		mode.setAppId(UserModel.getInstance().getmAppId());
		mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

		WithdrawHistoryRequest request = new WithdrawHistoryRequest(mode);
		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				if (Helpers.isRequestValid(request)) {
					try {
						boolean success = request.getResponseObject().getBoolean("success");
						// A response with success set to false shows the server's error message
						// and leaves the current list untouched.
						if (!success){
							Helpers.errorAlert(WithdrawHistoryActivity.this, SDApplication.getAppContext().getString(R.string.error_text),
									request.getErrorStatusMessage());
						} else {
							// Cleared only after success is confirmed, so a failed load keeps the
							// rows already on screen.
							withdrawList.clear();
							JSONArray array = request.getResponseObject().getJSONArray("withdrawCashArray");
							Logger.LogMessage(TAG, "array = " +array.toString());
							Logger.LogMessage(TAG, "array.length = " +array.length());
							for(int i=0; i < array.length(); i++){
								JSONObject row = array.getJSONObject(i);
								WithdrawBean model = new WithdrawBean();
								model.setApplyTime(row.getString("applyTime"));
								model.setMoney(row.getString("money"));
								// getInt throws JSONException when status is missing or not
								// numeric. The catch below handles it: rows added before that point
								// stay in the list, and the adapter is told of them.
								model.setStatus(row.getInt("status"));
								withdrawList.add(model);
							}
							// setData passes the same list the adapter already holds;
							// notifyDataSetChanged is what makes the ListView redraw.
							mWithdrawAdapter.setData(withdrawList);
							mWithdrawAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
						mWithdrawAdapter.notifyDataSetChanged();
					}
				} else {
					Helpers.errorAlert(WithdrawHistoryActivity.this, SDApplication.getAppContext().getString(R.string.error_text),
							request.getErrorStatusMessage());
				}
			}
		});

		request.executeRequest(this);
	}

	/**
	 * Holds one row: amount and apply time as the server's strings, and status as the integer code
	 * that getView maps to a label.
	 */
	class WithdrawBean{
		private String money;
		private int status;
		private String applyTime;

		public String getMoney() {
			return money;
		}
		public void setMoney(String money) {
			this.money = money;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getApplyTime() {
			return applyTime;
		}
		public void setApplyTime(String applyTime) {
			this.applyTime = applyTime;
		}


	}
}
