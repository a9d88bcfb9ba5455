/*
 * Shows a list of recorded journeys and their scores for a week, month or year period, chosen with
 * three tab buttons. onCreate binds the views and requests the week period. Each tab tap first
 * shows that period's cached list, restyles the three buttons, then requests fresh data. The
 * request callback parses the reply's journeys array into JourneyBean rows, keeping one list per
 * period. It hands that list to WMY_JourneyAdspter only if the period still equals mPeriod, and
 * the adapter colours each score by band through getTextColor and getTextBackground.
 */
package com.zendatix.cpic.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.WMY_JourneyRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.WMY_JourneyRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button and the three tab buttons, so onClick dispatches
 * on the clicked view's id.
 */
public class WMY_JourneyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, the class's simple name, used by the Logger calls that dump the parsed journeys
     * array.
     */
    private final String TAG = WMY_JourneyActivity.class.getSimpleName();

    private Button wmy_btn_w;
    private Button wmy_btn_m;
    private Button wmy_btn_y;
    private ListView wmy_listView;
    private ImageButton btn_back;
    /**
     * Created once in initData and shared by all three periods; only its data reference changes,
     * pointing at weekList, monthList or yearList.
     */
    private WMY_JourneyAdspter mAdapter;

    /**
     * One cache per period. Each is cleared and refilled only by a successful reply for its own
     * period, so switching tabs can show the last loaded rows straight away.
     */
    private List<JourneyBean> weekList = new ArrayList();
    private List<JourneyBean> monthList = new ArrayList();
    private List<JourneyBean> yearList = new ArrayList();

    /**
     * Period codes used both as switch cases here and as the value passed to WMY_JourneyRequest;
     * only these three are handled, so any other code would fill no list.
     */
    private final int WEEK = 0;
    private final int MONTH = 1;
    private final int YEAR = 2;
    /** The period last asked for, which is the selected tab's. */
    private int mPeriod = WEEK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmy_journey);

        // initView must run first, because initData starts a request whose callback uses
        // wmy_listView.
        initView();
        initData();
    }

    /**
     * Looks up the list, the back button and the three tab buttons, and routes all four buttons'
     * clicks to onClick.
     */
    private void initView() {
        wmy_listView = (ListView) findViewById(R.id.wmy_listView);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        wmy_btn_w = (Button) findViewById(R.id.wmy_btn_w);
        wmy_btn_m = (Button) findViewById(R.id.wmy_btn_m);
        wmy_btn_y = (Button) findViewById(R.id.wmy_btn_y);
        wmy_btn_w.setOnClickListener(this);
        wmy_btn_m.setOnClickListener(this);
        wmy_btn_y.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    /**
     * The adapter must exist before the first request is sent, because the callback calls setData
     * and notifyDataSetChanged on it. The week period loads first, matching mPeriod's starting
     * value.
     */
    private void initData() {
        mAdapter = new WMY_JourneyAdspter(this);
        getJourneyData(WEEK);
    }

    @Override
    public void onClick(View v) {
        // Each tab branch does the same four things for its period: points the adapter at that
        // period's cached list, refreshes, requests fresh data, and marks its own button white on
        // the pressed drawable while the other two go back to colorHome on normal drawables.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.wmy_btn_w: {
                // Showing the cache before the reply arrives makes the tab react at once; a period
                // not loaded yet has an empty list, so its tab shows no rows until its reply comes
                // in.
                mAdapter.setData(weekList);
                mAdapter.notifyDataSetChanged();
                getJourneyData(WEEK);
                wmy_btn_w.setTextColor(Color.WHITE);
                wmy_btn_m.setTextColor(getResources().getColor(R.color.colorHome));
                wmy_btn_y.setTextColor(getResources().getColor(R.color.colorHome));
                wmy_btn_w.setBackgroundResource(R.drawable.wmy_left_press);
                wmy_btn_m.setBackgroundResource(R.drawable.wmy_center_normal);
                wmy_btn_y.setBackgroundResource(R.drawable.wmy_right_normal);
                break;
            }
            case R.id.wmy_btn_m: {
                mAdapter.setData(monthList);
                mAdapter.notifyDataSetChanged();
                getJourneyData(MONTH);
                wmy_btn_w.setTextColor(getResources().getColor(R.color.colorHome));
                wmy_btn_m.setTextColor(Color.WHITE);
                wmy_btn_y.setTextColor(getResources().getColor(R.color.colorHome));
                wmy_btn_w.setBackgroundResource(R.drawable.wmy_left_normal);
                wmy_btn_m.setBackgroundResource(R.drawable.wmy_center_press);
                wmy_btn_y.setBackgroundResource(R.drawable.wmy_right_normal);
                break;
            }
            case R.id.wmy_btn_y: {
                mAdapter.setData(yearList);
                mAdapter.notifyDataSetChanged();
                getJourneyData(YEAR);
                wmy_btn_w.setTextColor(getResources().getColor(R.color.colorHome));
                wmy_btn_m.setTextColor(getResources().getColor(R.color.colorHome));
                wmy_btn_y.setTextColor(Color.WHITE);
                wmy_btn_w.setBackgroundResource(R.drawable.wmy_left_normal);
                wmy_btn_m.setBackgroundResource(R.drawable.wmy_center_normal);
                wmy_btn_y.setBackgroundResource(R.drawable.wmy_right_press);
                break;
            }
        }
    }


    /**
     * Builds a request carrying the user's app id, device token and the period code, then parses
     * the reply in the request's callback. Setting mPeriod before sending lets the callback tell
     * whether its period is still the selected one. Example: tap month, then week; if the month
     * reply arrives after the week tap, mPeriod is WEEK, so monthList is refilled but the adapter
     * keeps showing weekList.
     */
    public void getJourneyData(final int wmy) {
        mPeriod = wmy;
        WMY_JourneyRequestModel mode = new WMY_JourneyRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        WMY_JourneyRequest request = new WMY_JourneyRequest(mode, wmy);
        request.setUseEncryption(true);
        // The handler captures wmy, so each request in flight fills the list of the period it was
        // sent for, whichever tab is selected when it completes.
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                // Helpers.isRequestValid gates all parsing; when it fails, the else branch shows
                // the same kind of error alert as a false success flag.
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        // A false success only raises the alert and keeps the previous entries.
                        if (!success) {
                            Helpers.errorAlert(WMY_JourneyActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            return;
                        }
                        // The adapter holds this same list object, not a copy, so clearing it here
                        // and adding rows below change what getCount returns for a shown list even
                        // before any notify.
                        switch (wmy) {
                            case WEEK: {
                                weekList.clear();
                                break;
                            }
                            case MONTH: {
                                monthList.clear();
                                break;
                            }
                            case YEAR: {
                                yearList.clear();
                                break;
                            }
                        }
                        // getJSONArray and the typed getters throw JSONException when a key is
                        // missing or has the wrong type. The catch then skips setData, so rows
                        // parsed before the failure stay in the list; it notifies the adapter.
                        JSONArray array = request.getResponseObject().getJSONArray("journeys");
                        Logger.LogMessage(TAG, "array = " + array.toString());
                        Logger.LogMessage(TAG, "array.length = " + array.length());
                        // Each journeys element becomes one JourneyBean. All thirteen keys read
                        // are required, and one missing key ends the loop at that element.
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);
                            JourneyBean model = new JourneyBean();
                            model.setAccelScore(object.getInt("accelScore"));
                            model.setAreaScore(object.getInt("areaScore"));
                            model.setDecelScore(object.getInt("decelScore"));
                            model.setDistanceScore(object.getInt("distanceScore"));
                            // distanceTravelled is the one fractional value; every score key is
                            // read as an int.
                            model.setDistanceTravelled(object.getDouble("distanceTravelled"));
                            model.setDurationScore(object.getInt("durationScore"));
                            model.setNightScore(object.getInt("nightScore"));
                            model.setRiskScore(object.getInt("riskScore"));
                            model.setSpeedScore(object.getInt("speedScore"));
                            model.setStartTime(object.getString("startTime"));
                            model.setDistanceUnits(object.getString("distanceUnits"));
                            model.setDuration(object.getString("duration"));
                            model.setEndTime(object.getString("endTime"));
                            switch (wmy) {
                                case WEEK: {
                                    weekList.add(model);
                                    break;
                                }
                                case MONTH: {
                                    monthList.add(model);
                                    break;
                                }
                                case YEAR: {
                                    yearList.add(model);
                                    break;
                                }
                            }
                        }
                        // A period whose tab is no longer selected keeps its rows for later.
                        if (wmy != mPeriod) {
                            return;
                        }
                        // setData has to come before setAdapter, because getCount dereferences
                        // data, which stays null until the first setData.
                        switch (wmy) {
                            case WEEK: {
                                mAdapter.setData(weekList);
                                break;
                            }
                            case MONTH: {
                                mAdapter.setData(monthList);
                                break;
                            }
                            case YEAR: {
                                mAdapter.setData(yearList);
                                break;
                            }
                        }
                        // The first successful reply for the selected period attaches the adapter
                        // to the list; later replies rebind the same adapter.
                        wmy_listView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Refreshes whatever list the adapter already points at, so rows added
                        // before the failure appear when that list is the one shown.
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Helpers.errorAlert(WMY_JourneyActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }

    /**
     * Maps a score to a text colour by band: 90 and up yellow, 70 to 89 blue, 60 to 69 green,
     * below 60 red. Example: 75 fails the first test and passes the second, giving journey_blue;
     * 59 fails the first three tests and reaches score < 60, giving journey_red.
     */
    private int getTextColor(int score) {
        return score >= 90 ? getResources().getColor(R.color.journey_yellow) : (score >= 70 && score < 90 ? getResources().getColor(R.color.journey_blue) : (score >= 60 && score < 70 ? getResources().getColor(R.color.journey_green) : (score < 60 ? getResources().getColor(R.color.journey_red) : getResources().getColor(R.color.journey_blue))));
    }

    /**
     * Uses the same bands as getTextColor but returns a background drawable: 90 and up wmy_yellow,
     * 70 to 89 wmy_blue, 60 to 69 wmy_green, below 60 wmy_red. Example: 65 fails the first two
     * tests and gives wmy_green.
     */
    private int getTextBackground(int score) {
        return score >= 90 ? R.drawable.wmy_yellow : (score >= 70 && score < 90 ? R.drawable.wmy_blue : (score >= 60 && score < 70 ? R.drawable.wmy_green : (score < 60 ? R.drawable.wmy_red : R.drawable.wmy_yellow)));
    }

    /**
     * A non-static inner class, so getView can call the activity's getTextColor and
     * getTextBackground. It renders whichever period list setData last gave it and keeps no copy
     * of its own.
     */
    public class WMY_JourneyAdspter extends BaseAdapter {

        private Context context;
        private LayoutInflater layoutInflater;
        private List<JourneyBean> data;

        /**
         * Takes the list by reference; callers must call notifyDataSetChanged afterwards for the
         * ListView to redraw.
         */
        public void setData(List<JourneyBean> data) {
            this.data = data;
        }

        public WMY_JourneyAdspter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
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
            // The row position doubles as its id, so a row's id changes whenever a list is cleared
            // and refilled in a different order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_wmy_journey, null);
                mViewHolder.tv_riskScore = (TextView) convertView.findViewById(R.id.tv_riskScore);
                mViewHolder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
                mViewHolder.tv_distanceTravelled = (TextView) convertView.findViewById(R.id.tv_distanceTravelled);
                mViewHolder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
                mViewHolder.tv_speedScore = (TextView) convertView.findViewById(R.id.tv_speedScore);
                mViewHolder.tv_accelScore = (TextView) convertView.findViewById(R.id.tv_accelScore);
                mViewHolder.tv_decelScore = (TextView) convertView.findViewById(R.id.tv_decelScore);
                mViewHolder.tv_nightScore = (TextView) convertView.findViewById(R.id.tv_nightScore);
                mViewHolder.tv_areaScore = (TextView) convertView.findViewById(R.id.tv_areaScore);
                mViewHolder.tv_durationScore = (TextView) convertView.findViewById(R.id.tv_durationScore);
                mViewHolder.tv_distanceScore = (TextView) convertView.findViewById(R.id.tv_distanceScore);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.tv_riskScore.setText("" + data.get(position).getRiskScore());
            // The risk score gets the banded text colour but keeps its layout background; the
            // seven sub-scores below get both the colour and the background.
            mViewHolder.tv_riskScore.setTextColor(getTextColor(data.get(position).getRiskScore()));
            mViewHolder.tv_duration.setText("行驶时间：" + data.get(position).getDuration());
            // Distance is printed as the raw double with a fixed km suffix; duration and start
            // time are shown exactly as the server sent them.
            mViewHolder.tv_distanceTravelled.setText("行驶距离：" + data.get(position).getDistanceTravelled() + "km");
            mViewHolder.tv_startTime.setText(data.get(position).getStartTime() + "");
            mViewHolder.tv_speedScore.setText(data.get(position).getSpeedScore() + "");
            mViewHolder.tv_speedScore.setTextColor(getTextColor(data.get(position).getSpeedScore()));
            mViewHolder.tv_speedScore.setBackgroundResource(getTextBackground(data.get(position).getSpeedScore()));

            mViewHolder.tv_accelScore.setText(data.get(position).getAccelScore() + "");
            mViewHolder.tv_accelScore.setTextColor(getTextColor(data.get(position).getAccelScore()));
            mViewHolder.tv_accelScore.setBackgroundResource(getTextBackground(data.get(position).getAccelScore()));

            mViewHolder.tv_decelScore.setText(data.get(position).getDecelScore() + "");
            mViewHolder.tv_decelScore.setTextColor(getTextColor(data.get(position).getDecelScore()));
            mViewHolder.tv_decelScore.setBackgroundResource(getTextBackground(data.get(position).getDecelScore()));

            mViewHolder.tv_nightScore.setText(data.get(position).getNightScore() + "");
            mViewHolder.tv_nightScore.setTextColor(getTextColor(data.get(position).getNightScore()));
            mViewHolder.tv_nightScore.setBackgroundResource(getTextBackground(data.get(position).getNightScore()));

            mViewHolder.tv_areaScore.setText(data.get(position).getAreaScore() + "");
            mViewHolder.tv_areaScore.setTextColor(getTextColor(data.get(position).getAreaScore()));
            mViewHolder.tv_areaScore.setBackgroundResource(getTextBackground(data.get(position).getAreaScore()));

            mViewHolder.tv_durationScore.setText(data.get(position).getDurationScore() + "");
            mViewHolder.tv_durationScore.setTextColor(getTextColor(data.get(position).getDurationScore()));
            mViewHolder.tv_durationScore.setBackgroundResource(getTextBackground(data.get(position).getDurationScore()));

            mViewHolder.tv_distanceScore.setText(data.get(position).getDistanceScore() + "");
            mViewHolder.tv_distanceScore.setTextColor(getTextColor(data.get(position).getDistanceScore()));
            mViewHolder.tv_distanceScore.setBackgroundResource(getTextBackground(data.get(position).getDistanceScore()));
            return convertView;
        }

        /**
         * Holds one row's views, stored as that row's tag so findViewById runs only once per
         * inflated row.
         */
        public final class ViewHolder {
            public TextView tv_riskScore;
            public TextView tv_startTime;
            public TextView tv_duration;
            public TextView tv_accelScore;
            public TextView tv_distanceTravelled;
            public TextView tv_speedScore;
            public TextView tv_decelScore;
            public TextView tv_nightScore;
            public TextView tv_areaScore;
            public TextView tv_durationScore;
            public TextView tv_distanceScore;
        }
    }

    /**
     * Holder for one parsed journey, filled by the reply loop and read by getView. Scores are
     * ints, times and duration are strings, and distance is a double.
     */
    class JourneyBean {
        private int accelScore;

        public int getDecelScore() {
            return decelScore;
        }
        public void setDecelScore(int decelScore) {
            this.decelScore = decelScore;
        }

        public String getDistanceUnits() {
            return distanceUnits;
        }
        public void setDistanceUnits(String distanceUnits) {
            this.distanceUnits = distanceUnits;
        }

        public int getDistanceScore() {
            return distanceScore;
        }
        public void setDistanceScore(int distanceScore) {
            this.distanceScore = distanceScore;
        }

        public int getRiskScore() {
            return riskScore;
        }
        public void setRiskScore(int riskScore) {
            this.riskScore = riskScore;
        }

        public String getEndTime() {
            return endTime;
        }
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getNightScore() {
            return nightScore;
        }
        public void setNightScore(int nightScore) {
            this.nightScore = nightScore;
        }

        public String getStartTime() {
            return startTime;
        }
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getAreaScore() {
            return areaScore;
        }
        public void setAreaScore(int areaScore) {
            this.areaScore = areaScore;
        }

        public String getDuration() {
            return duration;
        }
        public void setDuration(String duration) {
            this.duration = duration;
        }


        private int decelScore;
        private String distanceUnits;
        private int distanceScore;
        private int riskScore;
        private String endTime;
        private int nightScore;
        private String startTime;
        private int areaScore;
        private String duration;
        private int durationScore;
        private int speedScore;

        public double getDistanceTravelled() {
            return distanceTravelled;
        }

        public void setDistanceTravelled(double distanceTravelled) {
            this.distanceTravelled = distanceTravelled;
        }

        private double distanceTravelled;

        public int getAccelScore() {
            return accelScore;
        }

        public void setAccelScore(int accelScore) {
            this.accelScore = accelScore;
        }

        public int getSpeedScore() {
            return speedScore;
        }

        public void setSpeedScore(int speedScore) {
            this.speedScore = speedScore;
        }

        public int getDurationScore() {
            return durationScore;
        }

        public void setDurationScore(int durationScore) {
            this.durationScore = durationScore;
        }
    }

}
