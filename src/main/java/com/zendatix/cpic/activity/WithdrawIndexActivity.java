/*
 * Shows one policy's number, benefit and withdrawable cash, all passed in as Intent extras, and
 * submits a withdrawal of the amount the user types. onCreate calls initView before initData,
 * because initData writes into the text views that initView finds. The OK button hands the typed
 * text to doWithdraw. doWithdraw validates it, then sends an encrypted WithdrawRequest carrying
 * the app id and device token from the UserModel singleton. On success it opens
 * WithdrawDetailActivity and finishes itself; on failure it shows an error alert. The history
 * button opens WithdrawHistoryActivity.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.WithdrawRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.WithdrawRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.ToastUtils;

public class WithdrawIndexActivity extends BaseActivity implements View.OnClickListener{
	
	private final String TAG="WithdrawIndexActivity";
	private TextView text_policyNo,text_policyMoney,text_allowMoney;
	private EditText edti_money;
	private String policyNo;
	private Double benefit,maxCash;
	private Button btn_history,btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_index);
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(){
		text_policyNo=(TextView)findViewById(R.id.text_policyNo);
		text_policyMoney=(TextView)findViewById(R.id.text_policyMoney);
		text_allowMoney=(TextView)findViewById(R.id.text_allowMoney);
		edti_money=(EditText)findViewById(R.id.edti_money);
		btn_history=(Button)findViewById(R.id.btn_history); btn_history.setOnClickListener(this);
		btn_ok=(Button)findViewById(R.id.btn_ok);           btn_ok.setOnClickListener(this);
	}
	
	private void initData(){
		policyNo=this.getIntent().getStringExtra("policyNo");
		// getDoubleExtra falls back to 0 when an extra is absent, so a missing value is displayed
		// as 0.0元 rather than failing.
		benefit=this.getIntent().getDoubleExtra("benefit", 0);
		maxCash=this.getIntent().getDoubleExtra("maxCash", 0);
		
		text_policyNo.setText("保单号："+policyNo);
		text_policyMoney.setText("保费金额："+benefit+"元");
		text_allowMoney.setText("可提金额："+maxCash+"元");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			doWithdraw(edti_money.getText().toString());
			break;
		case R.id.btn_history:
			Intent intent=new Intent(this,WithdrawHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提取保费
	 */
	public void doWithdraw(final String money){
		// Checks run in order: empty, unparsable, then below 50. For example, "abc" fails the
		// parse and "30" parses but is rejected, and both return before any request is built.
		if(Helpers.isEmpty(money)){
			ToastUtils.showSafeToast(this, "金额不能为空");
			return;
		}
		double amount;
		try {
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			ToastUtils.showSafeToast(this, "请输入正确的金额");
			return;
		}
		if(amount<50){
			ToastUtils.showSafeToast(this, "单次提现金额不能少于50元");
			return;
		}
		WithdrawRequestModel mode=new WithdrawRequestModel();
		mode.setAppId(UserModel.getInstance().getmAppId());
		mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		// The typed string is sent as entered, not the parsed double, so "50.00" goes out as
		// "50.00".
		mode.setMoney(money);
		WithdrawRequest request=new WithdrawRequest(mode);
		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				// An invalid request and a valid response whose "success" is false both show the
				// same alert with the request's error status message. An exception while reading
				// the response, such as a missing "success" key, is only printed and shows nothing
				// to the user.
				if(Helpers.isRequestValid(request)){
				   try {
					boolean success=request.getResponseObject().getBoolean("success");
					if(!success){
						Helpers.errorAlert(WithdrawIndexActivity.this,
								SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
					}else{
						Intent intent=new Intent(WithdrawIndexActivity.this,WithdrawDetailActivity.class);
						// The amount withdrawn, even if the field was edited meanwhile.
						intent.putExtra("money", money);
						WithdrawIndexActivity.this.startActivity(intent);
						WithdrawIndexActivity.this.finish();
					}
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				}else{
					Helpers.errorAlert(WithdrawIndexActivity.this,
							SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
				}
		}});
		// The request runs with this activity as context, and the handler above reacts when it
		// finishes.
		request.executeRequest(this);
	}
}
