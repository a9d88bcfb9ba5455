/*
 * Shows the usableGiveMoney value and a list of giveMoneyArray entries fetched from the server.
 * The first load runs from onCreate. Each pull-to-refresh reruns the same request with the refresh
 * flag set, so the handler can end the refresh indicator with the current date and time. On
 * success the value text is set, presentMoneyList is cleared and refilled from the response array,
 * and the list is bound through a new PresentMoneyAdspter. PresentMoneyBean holds one entry's
 * amount, start time and comment.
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

public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener{

    private PullRefreshLayout pullrefersh;

    private final String TAG = "MoneyDetailActivity";
    private TextView present_textview_money;
    private ListView present_money_listview;
    /**
     * This one list instance is reused for every load, and every adapter built below wraps this
     * same reference.
     */
    private List<PresentMoneyBean> presentMoneyList = new ArrayList<PresentMoneyBean>();
    private PresentMoneyAdspter mPresentMoneyAdspter=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_money);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void initView() {
        present_textview_money = (TextView)findViewById(R.id.present_textview_money);
        present_money_listview = (ListView)findViewById(R.id.present_money_listview);
        pullrefersh = (PullRefreshLayout)findViewById(R.id.pullrefersh);
        pullrefersh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPresentMoneyList(true);
            }
        });
    }

    private void initData(){
        getPresentMoneyList(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * isrefresh is true only when the call comes from the pull-to-refresh listener, and it decides
     * whether the refresh indicator must be completed.
     */
    public void getPresentMoneyList(final boolean isrefresh){
        PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        Logger.LogMessage(TAG,"DeviceToken : "+UserModel.getInstance().getmDeviceToken());
        final PresentMoneyRequest request = new PresentMoneyRequest(mode);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler()
        {
            @Override
            public void requestFinished(BaseRequest request) {
                // The indicator is completed before the validity check, so a refresh stops
                // spinning whether the request succeeded or failed.
                if(isrefresh){
                    pullrefersh.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }
                if(Helpers.isRequestValid(request)){
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        // A valid response with success false shows the request's status message,
                        // and the balance and list keep their previous contents.
                        if(!success){
                            Helpers.errorAlert(MoneyDetailActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }else{
                            // usableGiveMoney is read as a string and shown exactly as the server
                            // sent it, with no number formatting.
                            present_textview_money.setText(request.getResponseObject().getString("usableGiveMoney"));
                            JSONArray array = request.getResponseObject().getJSONArray("giveMoneyArray");
                            // Clearing before the loop keeps a refresh from appending a second
                            // copy of rows already shown.
                            presentMoneyList.clear();
                            // Each row must carry giveMoney as a number, plus startTime and
                            // comment. Any missing key throws, and the catch below only prints the
                            // stack trace, so the new adapter is not set for that load.
                            for (int i=0;i<array.length();i++) {
                                JSONObject  row = array.getJSONObject(i);
                                PresentMoneyBean  model = new PresentMoneyBean();
                                model.setGiveMoney(row.getDouble("giveMoney"));
                                model.setStartTime(row.getString("startTime"));
                                model.setComment(row.getString("comment"));
                                presentMoneyList.add(model);
                            }
                            // A fresh adapter is built and set on every successful load, rather
                            // than notifying an existing one of the change.
                            mPresentMoneyAdspter = new  PresentMoneyAdspter(MoneyDetailActivity.this,presentMoneyList);
                            present_money_listview.setAdapter(mPresentMoneyAdspter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    Helpers.errorAlert(MoneyDetailActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }

    /**
     * Backs the ListView with the given list, using the ViewHolder pattern so that recycled rows
     * skip repeated findViewById lookups.
     */
    public class PresentMoneyAdspter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<PresentMoneyBean> data;
        private Context context;

        public PresentMoneyAdspter(Context context, List<PresentMoneyBean> data){
            this.context = context;
            this.data = data;
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder=null;
            // Only a freshly inflated row looks up its TextViews. A recycled row gets its holder
            // back from the tag stored here.
            if(null==view){
                mViewHolder = new ViewHolder();
                view=layoutInflater.inflate(R.layout.item_present_money, null);
                mViewHolder.money = (TextView)view.findViewById(R.id.item_present_money);
                mViewHolder.time = (TextView)view.findViewById(R.id.item_present_time);
                mViewHolder.item_present_comment = (TextView)view.findViewById(R.id.item_present_comment);
                view.setTag(mViewHolder);
            }else{
                mViewHolder=(ViewHolder) view.getTag();
            }
            double money = data.get(i).getGiveMoney();
            mViewHolder.time.setText(data.get(i).getStartTime());
            // Zero and positive amounts get an explicit plus sign and colorHome, so 5.0 shows as
            // "+5.0". Negative amounts already carry a minus from the string conversion, so -3.5
            // shows as "-3.5" in journey_red.
            if(money>=0){
                mViewHolder.money.setText("+"+money);
                mViewHolder.money.setTextColor(getResources().getColor(R.color.colorHome));
            }else{
                mViewHolder.money.setText(""+money);
                mViewHolder.money.setTextColor(getResources().getColor(R.color.journey_red));
            }

            mViewHolder.item_present_comment.setText(data.get(i).getComment());

            return view;
        }

        public final class ViewHolder{
            public TextView money;
            public TextView time;
            public TextView item_present_comment;
        }

    }


    /**
     * Plain holder for one parsed row, filled by the response loop and read by the adapter's
     * getView.
     */
    class PresentMoneyBean {

        String startTime;
        String comment;
        double giveMoney;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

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
}
