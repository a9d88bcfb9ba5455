/*
 * Shows the user's usable point balance and a history of point entries fetched from a server.
 * onCreate binds the views and makes the first request. A pull on the refresh layout repeats the
 * same request with isrefresh true, so the pull indicator is closed when the reply arrives. A
 * successful reply clears and refills presentMoneyList, then installs a new adapter over it; the
 * adapter shows each entry's amount with a sign and a color chosen by that sign.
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

public class PointDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = PointDetailActivity.class.getSimpleName();
    private TextView present_textview_money;

    private ListView present_money_listview;

    /**
     * Shared list that the reply handler clears and refills; every adapter built here holds this
     * same list reference.
     */
    private List<PresentMoneyBean> presentMoneyList = new ArrayList<PresentMoneyBean>();

    /**
     * Stays null until the first successful reply and is replaced by a new instance on each later
     * one.
     */
    private PresentMoneyAdspter mPresentMoneyAdspter = null;
    private PullRefreshLayout pullrefersh;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){

        present_textview_money = (TextView) findViewById(R.id.present_textview_money);
        present_money_listview = (ListView) findViewById(R.id.present_money_listview);
        pullrefersh = (PullRefreshLayout) findViewById(R.id.pullrefersh);
        // Pulling passes true so the handler calls onComplete with a timestamp; the first load
        // passes false because no pull is in progress.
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

    }

    /**
     * Builds a request from the app id and device token held by UserModel, turns on encryption and
     * runs it with this activity as context; all parsing happens in the handler once the reply
     * arrives.
     */
    public void getPresentMoneyList(final boolean isrefresh){


        PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        Logger.LogMessage(TAG, "DeviceToken : <redacted>");

        PresentMoneyRequest request = new PresentMoneyRequest(mode);

        request.setUseEncryption(true);

        request.setUrl("http://points.example/api/data/gethistoryintegral");

        request.setRequestHandler(new BaseRequest.RequestHandler() {

            @Override
            public void requestFinished(BaseRequest request) {

                // Runs before any validation, so the pull indicator is closed on every reply,
                // including rejected ones.
                if(isrefresh){
                    pullrefersh.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }

                // On an invalid request an error dialog is shown and the balance and list keep
                // what they last showed.
                if (!Helpers.isRequestValid(request)) {
                    Helpers.errorAlert(PointDetailActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    return;
                }

                try {

                    // getBoolean throws JSONException when the key is missing or not a boolean;
                    // that is caught below and leaves the screen unchanged.
                    boolean status = request.getResponseObject().getBoolean("success");

                    if (status ==false) {
                        Helpers.errorAlert(PointDetailActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        return;
                    }

                    present_textview_money.setText(request.getResponseObject().getString("usableIntegral"));

                    JSONArray moneyArray = request.getResponseObject().getJSONArray("integralArray");
                    // The old rows are dropped only after the success flag and balance have been
                    // read, so a reply that fails those steps keeps the earlier list.
                    presentMoneyList.clear();

                    for(int i = 0 ;i<moneyArray.length();i++){

                        JSONObject row = moneyArray.getJSONObject(i);

                        PresentMoneyBean mPresentMoneyBean = new PresentMoneyBean();
                        mPresentMoneyBean.setGiveMoney(row.getDouble("integral"));
                        mPresentMoneyBean.setStartTime(row.getString("startTime"));
                        mPresentMoneyBean.setComment(row.getString("comment"));

                        presentMoneyList.add(mPresentMoneyBean);

                    }

                    // A fresh adapter plus setAdapter makes the ListView reload from the refilled
                    // list instead of calling notifyDataSetChanged.
                    mPresentMoneyAdspter = new PresentMoneyAdspter(PointDetailActivity.this,presentMoneyList);
                    present_money_listview.setAdapter(mPresentMoneyAdspter);

                }catch (Exception e) {
                    // Any JSON error from the steps above lands here and is only printed; nothing
                    // is shown to the user.
                    e.printStackTrace();
                }
            }
        });

        request.executeRequest(this);

    }

    /**
     * Inner class, so getResources in getView comes from the enclosing activity.
     */
    public class PresentMoneyAdspter extends BaseAdapter {

        private List<PresentMoneyBean> data ;

        private LayoutInflater layoutInflater;

        private Context context;


        public PresentMoneyAdspter(Context context, List<PresentMoneyBean> data){
            this.context = context ;
            this.data = data ;
            this.layoutInflater =LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;

            // A null convertView means a new row is inflated and its TextViews are cached in a
            // tag; recycled rows reuse that tag.
            if(convertView == null){

                mViewHolder = new ViewHolder();

                convertView =layoutInflater.inflate(R.layout.item_present_point, null);

                mViewHolder.money = (TextView) convertView.findViewById(R.id.item_present_money);
                mViewHolder.time = (TextView) convertView.findViewById(R.id.item_present_time);

                mViewHolder.item_present_comment = (TextView) convertView.findViewById(R.id.item_present_comment);

                convertView.setTag(mViewHolder);

            }else{

                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // The cast truncates toward zero: 12.7 becomes 12, -3.9 becomes -3, and -0.5 becomes
            // 0.
            int money = (int) data.get(position).getGiveMoney();

            mViewHolder.time.setText(data.get(position).getStartTime());

            // Zero and positive amounts get a "+" prefix and colorHome, so 12 shows "+12" and 0
            // shows "+0"; negatives already carry "-" from the int's text, so -3 shows "-3" in
            // journey_red.
            if(money>=0){

                mViewHolder.money.setText("+"+money);

                mViewHolder.money.setTextColor(getResources().getColor(R.color.colorHome));
            }else {

                mViewHolder.money.setText(""+money);
                mViewHolder.money.setTextColor(getResources().getColor(R.color.journey_red));
            }

            mViewHolder.item_present_comment.setText(data.get(position).getComment());

            return convertView;
        }
        public final class ViewHolder {

            public TextView money ;
            public TextView time ;
            public TextView item_present_comment;
        }
    }


    /**
     * One history row as parsed from integralArray: the amount as a double, plus the start time
     * and comment strings as received.
     */
    class PresentMoneyBean{

        double giveMoney;
        String startTime;
        String comment;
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
