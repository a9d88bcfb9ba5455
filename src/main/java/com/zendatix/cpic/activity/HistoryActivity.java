/*
 * Lists the user's past journeys fetched from the server and opens a detail screen when an entry
 * is tapped. onCreate wires up the views and calls loadJourneys(false). loadJourneys sends an
 * encrypted GetJourneyListRequest keyed by the app id stored in UserModel, with a progress HUD
 * showing meanwhile. A successful response is parsed from "journeys" into allJouney, after which
 * addListView builds a fresh adapter. Pull-to-refresh calls loadJourneys(true), which also stamps
 * the refresh layout with the completion time. A separate button opens WMY_JourneyActivity.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.HistoryListAdapter;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.JourneyDetailsModel;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetJourneyListRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetJourneyListRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
	private String TAG = "HistoryActivity";
	private ListView lv_history;
	/**
	 * This field is null until the first successful response and is then replaced by a new list on
	 * every later success.
	 */
	private ArrayList<JourneyDetailsModel> allJouney;
	private HistoryListAdapter adapter;
	private ImageButton im_lf;
	private PullRefreshLayout pullrefersh;
	TextView title;
	private Button btn_collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
		// false means there is no pull gesture to complete when the first response arrives.
		loadJourneys(false);
	}

	private void initView() {
		im_lf = (ImageButton) findViewById(R.id.im_lf);
		im_lf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("历史记录");
		pullrefersh = (PullRefreshLayout) findViewById(R.id.listview_pullrefersh);
		pullrefersh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadJourneys only sends the request. The list is rebuilt in addListView when the
				// response arrives, so the notify below just redraws the current data.
				loadJourneys(true);
				// 首次加载失败时列表尚未创建
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		lv_history = (ListView) findViewById(R.id.lv_history);
		// Each divider is a light grey line two pixels high.
		lv_history.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
		lv_history.setDividerHeight(2);
		btn_collect = (Button) findViewById(R.id.btn_collect);
		btn_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent =new Intent(HistoryActivity.this,WMY_JourneyActivity.class);
				// This activity is not finished here, so pressing back in WMY_JourneyActivity
				// returns to this list.
				startActivity(intent);
			}

		});
	}

	private void addListView() {
		// Each successful load creates a new adapter, so the previous adapter and its scroll
		// position are discarded.
		adapter = new HistoryListAdapter(HistoryActivity.this, allJouney);
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is looked up in the adapter's getmChuLiJouney list, not in allJouney, so
				// list positions index that list. A tap opens nothing when getmCeiShi is
				// non-empty.
				if(Helpers.isEmpty(adapter.getmChuLiJouney().get(position).getmCeiShi())){
					Intent intent = new Intent(HistoryActivity.this,JourneyDetailsActivity2.class);
					Bundle bundle=new Bundle();
					// JourneyDetailsActivity2 must read the journey back under the key "Journey".
					bundle.putParcelable("Journey",adapter.getmChuLiJouney().get(position));
					intent.putExtras(bundle);
					HistoryActivity.this.startActivity(intent);
				}
			}
		});
	}

	private void loadJourneys(final boolean isrefresh) {
		GetJourneyListRequestModel getJourneyListRequestModel = new GetJourneyListRequestModel();
		// The request relies on the app id that Login stored in the UserModel singleton.
		getJourneyListRequestModel.setAppId(UserModel.getInstance().getmAppId());
																					
		GetJourneyListRequest request = new GetJourneyListRequest(
				getJourneyListRequestModel);
		request.setUseEncryption(true);

		final ProgressHUD hud = ProgressHUD.show(this, "请求数据中...", true, false,
				null);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				// The HUD is dismissed before any branch runs, so it also closes on errors.
				hud.dismiss();
				// Only refresh-triggered loads call onComplete, passing the current date and time
				// formatted in the default locale.
				if (isrefresh) {
					pullrefersh.onComplete(DateFormat.getDateTimeInstance()
							.format(new Date()));
				}
				if (Helpers.isRequestValid(request)) {
					try {
						Boolean success = request.getResponseObject()
								.getBoolean("success");
						// When success is false, an alert is shown and the method returns early;
						// the displayed list stays as it was because addListView is skipped.
						if (success == false) {
							Helpers.errorAlert(HistoryActivity.this,
									SDApplication.getAppContext().getString(
											R.string.error_text), request
											.getErrorStatusMessage());
							return;
						}
						// addListView runs only after every entry has parsed, so a JSONException
						// part-way leaves the shown list untouched. An empty "journeys" array
						// still produces an empty list and a new adapter.
						allJouney = new ArrayList<JourneyDetailsModel>();
						JSONArray array = request.getResponseObject()
								.getJSONArray("journeys");

						Log.d(TAG, "" + array);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							JourneyDetailsModel mode = new JourneyDetailsModel();
							mode.populateFromJSON(object);
							allJouney.add(mode);
						}
						addListView();
					} catch (JSONException e) {
						// A parse failure is only logged, with the request and a stack trace, and
						// no alert is shown to the user.
						e.printStackTrace();
						// 记录一下本地产生的任何错误，以后可以用来检测程序故障
						Logger.LogMessage(TAG, "Request: " + request);
						Logger.LogStackTrace(TAG);
					}
				} else {
					// When the request is invalid, for example on a transport or status error, the
					// alert shows the request's own error message.
					Helpers.errorAlert(HistoryActivity.this,
							SDApplication.getAppContext().getString(
									R.string.error_text),
							request.getErrorStatusMessage());
				}
			}
		});
		request.executeRequest(this);
	}

}
