/*
 * Shows a list of insurance entries and sends taps on them to a web view. Tapping the first row
 * asks the server for a link, using an encrypted request built from the stored user's app id and
 * device token, then opens WebViewActivity with that link as the "linkUrl" extra. The second row
 * opens WebViewActivity directly. The header's back button closes the screen.
 */
package com.zendatix.cpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.adapters.InsuranceListAdapter;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.BuyInsuranceRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.BuyInsuranceRequest;
import com.zendatix.cpic.utilities.Helpers;

public class BuyInsuranceActivity extends Activity implements View.OnClickListener {
	private ImageButton im_left;
	private TextView txt_title;
	private ListView lv_insurance_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyinsurance);
		initView();
	}

	private void initView() {
		im_left = (ImageButton) findViewById(R.id.ib_left);
		im_left.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("投保预约");
		lv_insurance_list = (ListView) findViewById(R.id.lv_insurance_list);
		// The switch below depends on the row order this adapter produces: positions 0 and 1 each
		// have a fixed action, and any other position does nothing.
		InsuranceListAdapter mAdapter = new InsuranceListAdapter(SDApplication.context);
		lv_insurance_list.setAdapter(mAdapter);
		lv_insurance_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					getBuyInsuranceData("101");
					break;
				case 1:
					// Started without a "linkUrl" extra, unlike the path through
					// getBuyInsuranceData.
					Intent i = new Intent(BuyInsuranceActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			finish();
			break;
		}
	}

	/**
	 * The handler has three outcomes: an invalid request or a false "success" flag shows the
	 * server's error message in an alert, a reply lacking "success" or "url" throws into the catch
	 * and is only logged, and otherwise the returned url is opened.
	 */
	public void getBuyInsuranceData(String companyId) {
		BuyInsuranceRequestModel requestModel = new BuyInsuranceRequestModel();
		requestModel.setAppId(UserModel.getInstance().getmAppId());
		requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		// Entrance "2" and the company id are sent as given; the company id comes from the tapped
		// row, "101" for row 0.
		requestModel.setEntrance("2");
		requestModel.setCompanyId(companyId);
		BuyInsuranceRequest request = new BuyInsuranceRequest(requestModel);
		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {

			@Override
			public void requestFinished(BaseRequest request) {
				if (Helpers.isRequestValid(request)) {
					try {
						boolean success = request.getResponseObject().getBoolean("success");
						if (!success) {
							Helpers.errorAlert(BuyInsuranceActivity.this,
									SDApplication.getAppContext().getString(R.string.error_text),
									request.getErrorStatusMessage());
							return;
						}
						String url = request.getResponseObject().getString("url");
						Intent i = new Intent(BuyInsuranceActivity.this, WebViewActivity.class);
						i.putExtra("linkUrl", url);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Helpers.errorAlert(BuyInsuranceActivity.this,
							SDApplication.getAppContext().getString(R.string.error_text),
							request.getErrorStatusMessage());
				}
			}
		});
		request.executeRequest(this);
	}
}
