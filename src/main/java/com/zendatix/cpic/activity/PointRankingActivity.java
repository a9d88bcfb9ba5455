/*
 * Shows the current user's ranking summary (city, rank number, total points, nickname) above a
 * list of ranked users fetched from a server. initView wires the back button, header views, the
 * pull layout and a list whose single adapter wraps listBean. initData then loads with a modal
 * progress dialog, while a pull uses a second loader that shows no dialog. Both reply handlers
 * fill the header, refill listBean in place and call notifyDataSetChanged. The current user's
 * portrait is taken from MainActivity's bitmap when one exists; each row loads its portrait from a
 * URL through the xUtils image loader.
 */
package com.zendatix.cpic.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.PresentMoneyRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PointRankingActivity extends BaseActivity {


    private final String TAG = PointRankingActivity.class.getSimpleName();
    private ListView listViewRank;
    /**
     * The adapter keeps this exact reference, so the handlers must change it with clear and add
     * rather than assign a new list, or the screen would keep showing the old rows.
     */
    private List<PointUserBean> listBean = new ArrayList<PointUserBean>();
    private PointRankingAdapter adapter;
    private TextView tv_ranking2,tv_address,tv_ranking3,tv_username;
    private CircleImageView user_portrait;
    private PullRefreshLayout pullrefersh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_ranking);
        initView();
        initData();
    }

    private void initView(){
        // The back button only finishes this activity.
        findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointRankingActivity.this.finish();
            }
        });
        TextView title_text = (TextView) findViewById(R.id.txt_title);
        title_text.setText("积分排名");
        tv_ranking2 = (TextView) findViewById(R.id.tv_ranking2);
        tv_ranking3 = (TextView) findViewById(R.id.tv_ranking3);
        tv_address = (TextView) findViewById(R.id.tv_address);
        user_portrait = (CircleImageView) findViewById(R.id.user_portrait);
        // Both the MainActivity instance and its bitmap may be null; then the layout's own image
        // stays in place.
        if(MainActivity.sharedInstance() != null && MainActivity.sharedInstance().getUserBitmap() != null){
            user_portrait.setImageBitmap(MainActivity.sharedInstance().getUserBitmap());
        }
        tv_username = (TextView) findViewById(R.id.tv_username);
        // A first label taken from the locally stored full name; a successful reply overwrites it
        // with the server's nickname.
        tv_username.setText("账户："+UserModel.getInstance().getFullName());
        listViewRank = (ListView) findViewById(R.id.lv_point_ranking);
        // Dividers are a 2-pixel light-grey ColorDrawable between rows.
        listViewRank.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        listViewRank.setDividerHeight(2);
        // Installed once over the still-empty list, so later replies only need
        // notifyDataSetChanged to show their rows.
        adapter = new PointRankingAdapter(PointRankingActivity.this,listBean);
        listViewRank.setAdapter(adapter);
        pullrefersh = (PullRefreshLayout) findViewById(R.id.pullrefersh);
        pullrefersh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull uses the loader without a progress dialog, since the pull layout shows
                // its own indicator.
                getPointRankingNoDialog(true);
            }
        });
    }


    private void initData(){
        // false keeps the handler from calling onComplete on the pull layout for the first load.
        getPointRanking(false);
    }

    /**
     * Builds an encrypted request from UserModel's app id and device token, shows a progress
     * dialog and runs the request; the handler below reads the reply.
     */
    private void getPointRanking(final boolean isrefresh){

        PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        Logger.LogMessage(TAG, "DeviceToken : <redacted>");

        PresentMoneyRequest request = new PresentMoneyRequest(mode);

        request.setUseEncryption(true);

        request.setUrl("http://points.example/api/socialdriver/integralrank");
        // Held in a final local so the handler can dismiss it when the reply arrives.
        final ProgressHUD hud = ProgressHUD.show(PointRankingActivity.this,"请求数据中...",true,false,null);
        request.setRequestHandler(new BaseRequest.RequestHandler() {

            @Override
            public void requestFinished(BaseRequest request) throws JSONException {

                // Dismissed first, so the dialog closes on every path through the handler,
                // including invalid and unsuccessful replies.
                hud.dismiss();
                if(isrefresh){
                    pullrefersh.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }


                // An invalid request returns with no alert, leaving the header and list as they
                // were.
                if (!Helpers.isRequestValid(request)) {
                    return;
                }

                boolean status = request.getResponseObject().getBoolean("success");

                if (status ==false) {
                    Helpers.errorAlert(PointRankingActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    return;
                }
                tv_address.setText(request.getResponseObject().getString("cityName"));
                // getString turns a numeric JSON value into its text, so a number in rankNo still
                // displays.
                tv_ranking2.setText(request.getResponseObject().getString("rankNo"));
                tv_ranking3.setText("总积分："+request.getResponseObject().getString("totalIntegral")+"分");
                tv_username.setText("账号："+request.getResponseObject().getString("nickName"));
                JSONArray array = request.getResponseObject().getJSONArray("integralRank");
                // The rows are rebuilt from scratch on each successful reply, so earlier loads
                // never leave duplicate entries.
                listBean.clear();
                for(int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    PointUserBean userBean =new PointUserBean();
                    // rankNo is read as an int and joined with "" to make text, e.g. 3 becomes
                    // "3".
                    userBean.setPointRanking(object.getInt("rankNo")+"");
                    userBean.setUserName(object.getString("nickName"));
                    userBean.setUserPortrait(object.getString("portrait"));
                    userBean.setUserPoint(object.getInt("totalIntegral"));
                    listBean.add(userBean);
                }
                adapter.notifyDataSetChanged();
            }
        });

        request.executeRequest(this);

    }


    /**
     * Same request and parsing as getPointRanking but with no progress dialog; a change to the
     * response handling has to be made in both handlers.
     */
    private void getPointRankingNoDialog(final boolean isrefresh){

        PresentMoneyRequestModel mode = new PresentMoneyRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        Logger.LogMessage(TAG, "DeviceToken : <redacted>");

        PresentMoneyRequest request = new PresentMoneyRequest(mode);

        request.setUseEncryption(true);

        request.setUrl("http://points.example/api/socialdriver/integralrank");

        request.setRequestHandler(new BaseRequest.RequestHandler() {

            @Override
            public void requestFinished(BaseRequest request) throws JSONException {

                if(isrefresh){
                    pullrefersh.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                }

                if (!Helpers.isRequestValid(request)) {
                    return;
                }

                boolean status = request.getResponseObject().getBoolean("success");

                if (status ==false) {
                    Helpers.errorAlert(PointRankingActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    return;
                }
                tv_address.setText(request.getResponseObject().getString("cityName"));
                tv_ranking2.setText(request.getResponseObject().getString("rankNo"));
                tv_ranking3.setText("总积分："+request.getResponseObject().getString("totalIntegral")+"分");
                tv_username.setText("账号："+request.getResponseObject().getString("nickName"));
                JSONArray array = request.getResponseObject().getJSONArray("integralRank");
                listBean.clear();
                for(int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    PointUserBean userBean =new PointUserBean();
                    userBean.setPointRanking(object.getInt("rankNo")+"");
                    userBean.setUserName(object.getString("nickName"));
                    userBean.setUserPortrait(object.getString("portrait"));
                    userBean.setUserPoint(object.getInt("totalIntegral"));
                    listBean.add(userBean);
                }
                adapter.notifyDataSetChanged();
            }
        });

        request.executeRequest(this);

    }


    /**
     * Reads rows by position from the list it was given and keeps no copy of it.
     */
    class PointRankingAdapter extends BaseAdapter{

        private Context context;
        private List<PointUserBean> listBean;
        private LayoutInflater inflater;
        /**
         * The inflater is not set here; getView gets it from the context on every call.
         */
        private PointRankingAdapter(Context context, List<PointUserBean> data) {
            this.listBean = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return listBean.size();
        }

        @Override
        public Object getItem(int i) {
            return listBean.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            inflater = LayoutInflater.from(context);
            ViewHolder mViewHolder;
            // A null view means a new row is inflated and its child views are cached in a tag;
            // recycled rows read them back from that tag.
            if(view == null){
                view =inflater.inflate(R.layout.item_pointranking, null);
                mViewHolder =new ViewHolder();
                mViewHolder.pointRank = (TextView)view.findViewById(R.id.tv_PointRanking);
                mViewHolder.userPortrait =(ImageView)view.findViewById(R.id.item_user_portrait);
                mViewHolder.userName  =(TextView)view.findViewById(R.id.tv_user_name);
                mViewHolder.userpoint =(TextView)view.findViewById(R.id.tv_user_point);
                view.setTag(mViewHolder);
            }
            else {
                mViewHolder =(ViewHolder)view.getTag();
            }
            mViewHolder.pointRank.setText(listBean.get(i).getPointRanking());
            mViewHolder.userName.setText(listBean.get(i).getUserName());
            // Joining with "" turns the Integer into text; both handlers always set it from
            // getInt.
            mViewHolder.userpoint.setText(listBean.get(i).getUserPoint()+"");
            // Options are rebuilt for each row: circular crop, FIT_XY scaling and GIFs allowed.
            ImageOptions options = new ImageOptions.Builder()
                    .setIgnoreGif(false)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setCircular(true)
                    .build();
            // Loads the portrait from the row's URL string into this row's ImageView with the
            // options above.
            x.image().bind(mViewHolder.userPortrait, listBean.get(i).getUserPortrait(), options);
            return view;
        }
        private class ViewHolder{
            public TextView pointRank;
            public ImageView userPortrait;
            public TextView  userName;
            public TextView  userpoint;
        }
    }

    /**
     * One ranked user as parsed from integralRank: rank number as text, portrait URL, nickname and
     * total points.
     */
    class PointUserBean {

        String pointRanking;
        String userPortrait;
        String userName;
        Integer userPoint;
        public String getPointRanking() {
            return pointRanking;
        }

        public void setPointRanking(String pointRanking) {
            this.pointRanking = pointRanking;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Integer getUserPoint() {
            return userPoint;
        }

        public void setUserPoint(Integer userPoint) {
            this.userPoint = userPoint;
        }

        public String getUserPortrait() {
            return userPortrait;
        }

        public void setUserPortrait(String userPortrait) {
            this.userPortrait = userPortrait;
        }
    }
}
