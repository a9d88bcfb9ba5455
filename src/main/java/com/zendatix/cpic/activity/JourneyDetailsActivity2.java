/*
 * Shows one recorded journey: a score panel, addresses, distance and duration taken from the
 * "Journey" parcel in the launching intent, plus a Baidu map of the route. onCreate renders the
 * panel at once, then setupMap adds a map fragment. Once that fragment hands over its BaiduMap and
 * the map finishes loading, downloadJourneyDetails fetches the journey's events for the parcel's
 * start and end times. On a valid response the parsed events replace mJourney, and createMarkers
 * draws event markers and a route line, fills in the speed figures and zooms to the route. mMap is
 * shared by these steps and is set only by the fragment callback, so all drawing waits on that
 * callback.
 */
package com.zendatix.cpic.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.zendatix.cpic.R;
import com.zendatix.cpic.events.MapLoadedCallback;
import com.zendatix.cpic.fragment.SDMapFragment;
import com.zendatix.cpic.models.JourneyDetailsModel;
import com.zendatix.cpic.models.JourneyEventModel;
import com.zendatix.cpic.models.requestModels.JourneysRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.JourneysRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JourneyDetailsActivity2 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JourneyDetailsActivity2";
    private ImageView iv_look_more_message;
    private LinearLayout ll_message;//消息
    //数据
    private TextView tv_item_history_distance_score;
    private TextView tv_item_history_distance_message3;
    private TextView tv_item_history_time_score;
    private TextView tv_item_history_time_message3;
    private TextView tv_item_history_area_score;
    private TextView tv_item_history_night_time_score;
    private TextView tv_item_history_speed_score;
    private TextView tv_item_history_acce_score;
    private TextView tv_item_history_acce_message3;
    private TextView tv_item_history_decel_score;
    private TextView tv_item_history_decel_message3;
    private SeekBar progressBar_distance_score1;
    private SeekBar progressBar_time_score1;
    private SeekBar progressBar_night_time_score1;
    private SeekBar progressBar_area_score1;
    private SeekBar progressBar_speed_score1;
    private ImageView im_history_sun;
    private SeekBar progressBar_acce_score1;
    private SeekBar progressBar_decel_score1;
    private TextView tv_item_history_speed_message1;
    private TextView tv_item_history_speed_message2;
    private ProgressBar progressBar_speed_score;


    private ImageButton im_left;
    private JourneyDetailsModel mJourney;
    private View mRootView;
    private TextView mStartAddressLabel, mEndAddressLabel, mDistanceLabel, mTravelTimeLabel, mPointsLabel, mAccelerationLabel,mSpeedLabel, mDecelerationLabel, mDateLabel;
    private RelativeLayout mPointsHolder, mAccelerationHolder, mDecelerationHolder,mSpeedHolder;

    private BaiduMap mMap;
    private List<Marker> mAllMarkers = new ArrayList<Marker>();

    private boolean mCorrectBearing;
    private Context mContext;

    /**
     * Values for mHoldersClickFlag; createMapMarker switches on them to decide which event types
     * may get a marker, while journey start and end markers are kept under every value.
     */
    private static final int SHOW_ALL_MARKERS = 0;
    private static final int SHOW_BREAKING_MARKERS = 1;
    private static final int SHOW_ACCELERATION_MARKERS = 2;
    private static final int SHOW_SPEED_MARKERS = 3;
    /**
     * Starts at SHOW_ALL_MARKERS, under which createMapMarker draws every event it is given; the
     * other values limit markers to one category plus the start and end.
     */
    private int mHoldersClickFlag = 0;

    private ProgressHUD mHud;
    private boolean mFirstLayout = true;

    /**
     * Lower bound of the 60–79 band in renderProgressDrawable, renderSeekBarDrawable, renderThumb
     * and renderColor; any score below it falls in the lowest band.
     */
    private int PASSING_SCORE=60;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMap is still null if the map fragment never delivered its BaiduMap, so the null check
        // keeps teardown from throwing; clearing removes the route line and markers before the
        // reference is dropped.
        if(mMap != null){
            mMap.clear();
            mMap = null;
        }
    }


    private void clearMap(){
        mMap.clear();
    }

    private void clearMarkers(){
        mAllMarkers.clear();
    }

    private void clearMarkersFromMap(){
        for(Marker marker : mAllMarkers){
            marker.remove();
        }

        clearMarkers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mContext = this;
        setContentView(R.layout.fragment_journey_detail);

        mRootView = findViewById(R.id.rootView);

        iv_look_more_message= (ImageView) findViewById(R.id.iv_look_more_message);
        // Toggles the extra message panel and swaps the arrow icon to match; ll_message is looked
        // up a few lines further down, which is fine because no click can reach this listener
        // before onCreate returns.
        iv_look_more_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = ll_message.getVisibility();
                if (visibility == View.VISIBLE) {
                    ll_message.setVisibility(View.GONE);
                    iv_look_more_message.setImageResource(R.drawable.history_look_more);


                } else {
                    ll_message.setVisibility(View.VISIBLE);
                    iv_look_more_message.setImageResource(R.drawable.present_money_up);
                }
            }
        });
        ll_message = (LinearLayout) findViewById(R.id.ll_message);


        // The launching intent must carry a "Journey" parcelable: getExtras() returns null when
        // there are no extras, and renderJourneyDetails reads mJourney right away, so a missing
        // extra fails here or there.
        mJourney = getIntent().getExtras().getParcelable("Journey");



        // Layout our view
       renderJourneyDetails();

        // Setup map fragment
        setupMap();
    }

    /**
     * Returns null without touching the map when the current mHoldersClickFlag filters out this
     * event's type, or when the event has a zero latitude or longitude; otherwise adds a flat,
     * centre-anchored marker titled with the street address. EventType.valueOf throws
     * IllegalArgumentException when the event type string does not name an enum constant.
     */
    private Marker createMapMarker(JourneyEventModel event, int resourceId, boolean correctBearing){
        Marker marker = null;

        //paint marker according to eventType
        JourneyEventModel.EventType eventType = JourneyEventModel.EventType.valueOf(event.getEventType());
        // Under SHOW_ALL_MARKERS nothing is filtered; each other flag keeps JOURNEY_START_EVENT
        // and JOURNEY_END_EVENT plus its own category, so with SHOW_SPEED_MARKERS a
        // MAX_ACCEL_EXCEEDED event returns null.
        switch (mHoldersClickFlag){
            case SHOW_ALL_MARKERS:
                break;
            case SHOW_BREAKING_MARKERS:
                if(eventType != JourneyEventModel.EventType.JOURNEY_START_EVENT && eventType != JourneyEventModel.EventType.JOURNEY_END_EVENT && eventType != JourneyEventModel.EventType.DECEL_THRESHOLD_EXCEEDED && eventType != JourneyEventModel.EventType.MAX_DECELL_EXCEEDED && eventType != JourneyEventModel.EventType.MID_DECELL_EXCEEDED){
                    return marker;
                }
                break;
            case SHOW_ACCELERATION_MARKERS:
                if(eventType != JourneyEventModel.EventType.JOURNEY_START_EVENT && eventType != JourneyEventModel.EventType.JOURNEY_END_EVENT
                        && eventType != JourneyEventModel.EventType.ACCEL_THRESHOLD_EXCEEDED && eventType != JourneyEventModel.EventType.MAX_ACCEL_EXCEEDED && eventType != JourneyEventModel.EventType.MID_ACCEL_EXCEEDED){
                    return marker;
                }
                break;
            case SHOW_SPEED_MARKERS:
                if(eventType != JourneyEventModel.EventType.JOURNEY_START_EVENT && eventType != JourneyEventModel.EventType.JOURNEY_END_EVENT && eventType != JourneyEventModel.EventType.OVERSPEED_EVENT){
                    return marker;
                }
                break;
        }

        LatLng markerPoint = new LatLng(event.getLatitude(), event.getLongitude());
        // Either coordinate being exactly 0 is treated as "no position", and the method then
        // returns the null marker it started with.
        if(markerPoint.longitude != 0 && markerPoint.latitude != 0) {
            //百度地图
            MarkerOptions options = new MarkerOptions().position(markerPoint).title(event.getStreetAddress()).flat(true).anchor (0.5f,0.5f).icon(BitmapDescriptorFactory.fromResource(resourceId));
            // addOverlay returns a general Overlay; it is cast to Marker because the options
            // passed in are MarkerOptions.
            marker = (Marker) mMap.addOverlay(options);

            if (correctBearing) {
//マーカーを地図上で回転させます。 回転軸は、マーカのアンカーポイントです。  角度は、時計回りではなく反時計回りの0〜360です。
                marker.setRotate((float) -event.getBearing());
            } else {
                // With correctBearing false the marker is set upright explicitly rather than left
                // at whatever rotation it may have had; every call in createMarkers passes false.
                marker.setRotate(0);
            }

        }

        return marker;

    }

    /**
     * Binds the score panel and summary views and fills them from mJourney, the parcel read in
     * onCreate. Every score category follows the same steps: the SeekBar progress is set to the
     * score, and its track, thumb and "分" label are chosen by score band. This panel is not
     * redrawn when downloadJourneyDetails later replaces mJourney.
     */
    private void renderJourneyDetails(){

        mStartAddressLabel = (TextView) mRootView.findViewById(R.id.startAddress);
        mEndAddressLabel = (TextView) mRootView.findViewById(R.id.endAddress);
        mDistanceLabel = (TextView) mRootView.findViewById(R.id.distanceLabel);
        mTravelTimeLabel = (TextView) mRootView.findViewById(R.id.travelTimeLabel);
        mPointsLabel = (TextView) mRootView.findViewById(R.id.pointsLabel);
        mAccelerationLabel = (TextView) mRootView.findViewById(R.id.accelerationLabel);
        mDecelerationLabel = (TextView) mRootView.findViewById(R.id.decelerationLabel);
        mSpeedLabel = (TextView) mRootView.findViewById(R.id.speedLabel);
        mPointsHolder = (RelativeLayout) mRootView.findViewById(R.id.pointsHolder);
        mAccelerationHolder = (RelativeLayout) mRootView.findViewById(R.id.accelerationHolder);
        mDecelerationHolder = (RelativeLayout) mRootView.findViewById(R.id.decelerationHolder);
        mSpeedHolder = (RelativeLayout) mRootView.findViewById(R.id.speedHolder);

        mDateLabel = (TextView) mRootView.findViewById(R.id.journeyDateLabel);

        progressBar_speed_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_speed_score1);
        // Returning true consumes every touch, so the SeekBar only displays the score and the user
        // cannot drag it; the same listener is repeated on each score bar below.
        progressBar_speed_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_item_history_speed_message1 = (TextView) mRootView.findViewById(R.id.tv_item_history_speed_message1);
        tv_item_history_speed_message2 = (TextView) mRootView.findViewById(R.id.tv_item_history_speed_message2);
        tv_item_history_speed_score = (TextView) mRootView.findViewById(R.id.tv_item_history_speed_score);

        // The same score drives progress, track and thumb; for example 72 sets progress 72 and
        // picks the 60–79 drawable and thumb.
        progressBar_speed_score1.setProgress(mJourney.getSpeedScore());
        progressBar_speed_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getSpeedScore()));
        progressBar_speed_score1.setThumb(renderThumb(mJourney.getSpeedScore()));
        tv_item_history_speed_score.setText(mJourney.getSpeedScore() + "分");
        Logger.LogDebugMessage(TAG, "速度得分：" + mJourney.getSpeedScore());

        progressBar_acce_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_acce_score1);
        progressBar_acce_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_item_history_acce_message3 = (TextView) mRootView.findViewById(R.id.tv_item_history_acce_message3);
        tv_item_history_acce_score = (TextView) mRootView.findViewById(R.id.tv_item_history_acce_score);
        Logger.LogDebugMessage(TAG, "急加速得分：" + mJourney.getAccelScore());
        progressBar_acce_score1.setProgress(mJourney.getAccelScore());
        progressBar_acce_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getAccelScore()));
        progressBar_acce_score1.setThumb(renderThumb(mJourney.getAccelScore()));
        tv_item_history_acce_score.setText(mJourney.getAccelScore() + "分");

        progressBar_decel_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_decel_score1);
        progressBar_decel_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_item_history_decel_message3 = (TextView) mRootView.findViewById(R.id.tv_item_history_decel_message3);
        tv_item_history_decel_score = (TextView) mRootView.findViewById(R.id.tv_item_history_decel_score);
        progressBar_decel_score1.setProgress(mJourney.getDecelScore());
        progressBar_decel_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getDecelScore()));
        progressBar_decel_score1.setThumb(renderThumb(mJourney.getDecelScore()));
        tv_item_history_decel_score.setText(mJourney.getDecelScore() + "分");

        progressBar_night_time_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_night_time_score1);
        progressBar_night_time_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        im_history_sun = (ImageView) findViewById(R.id.im_history_sun);
        // A night flag of exactly 1 selects one icon; any other value, including 0, selects the
        // other.
        im_history_sun.setImageResource(mJourney.getmNightFlag()==1? R.drawable.history_message_time2_score:R.drawable.history_message_time_score );

        tv_item_history_night_time_score = (TextView) mRootView.findViewById(R.id.tv_item_history_night_time_score);
        progressBar_night_time_score1.setProgress(mJourney.getmNightScore());
        tv_item_history_night_time_score.setText( mJourney.getmNightScore() + "分");
        progressBar_night_time_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getmNightScore()));
        progressBar_night_time_score1.setThumb(renderThumb(mJourney.getmNightScore()));
        progressBar_area_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_area_score1);
        progressBar_area_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_item_history_area_score = (TextView) mRootView.findViewById(R.id.tv_item_history_area_score);
        progressBar_area_score1.setProgress( mJourney.getmAreaScore());
        progressBar_area_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getmAreaScore()));
        progressBar_area_score1.setThumb(renderThumb(mJourney.getmAreaScore()));
        tv_item_history_area_score.setText(mJourney.getmAreaScore() + "分");

        progressBar_time_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_time_score1);
        progressBar_time_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_item_history_time_message3 = (TextView) findViewById(R.id.tv_item_history_time_message3);

        tv_item_history_time_score = (TextView) mRootView.findViewById(R.id.tv_item_history_time_score);
        // The time row shows the duration text as the model returns it, next to its score.
        tv_item_history_time_message3.setText(mJourney.getDuration());
        progressBar_time_score1.setProgress( mJourney.getmDurationScore());
        progressBar_time_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getmDurationScore()));
        progressBar_time_score1.setThumb(renderThumb(mJourney.getmDurationScore()));
        tv_item_history_time_score.setText(mJourney.getmDurationScore() + "分");

        progressBar_distance_score1 = (SeekBar) mRootView.findViewById(R.id.progressBar_distance_score1);
        progressBar_distance_score1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_item_history_distance_message3 = (TextView) findViewById(R.id.tv_item_history_distance_message3);


        // This row appends the raw double, so 16.093 shows as "16.093km", unlike the formatted
        // summary label further down.
        tv_item_history_distance_message3.setText(mJourney.getDistanceTravelled() + "km");
        tv_item_history_distance_score = (TextView) mRootView.findViewById(R.id.tv_item_history_distance_score);
        progressBar_distance_score1.setProgress( mJourney.getmDistanceScore());
        progressBar_distance_score1.setProgressDrawable(renderSeekBarDrawable(mJourney.getmDistanceScore()));
        progressBar_distance_score1.setThumb(renderThumb(mJourney.getmDistanceScore()));
        tv_item_history_distance_score.setText(mJourney.getmDistanceScore() + "分");

        // Counts are turned into text by concatenating with an empty string.
        tv_item_history_acce_message3.setText(mJourney.getmAccelCount() + "");

        tv_item_history_decel_message3.setText(mJourney.getmDecelCount() + "");
        im_left = (ImageButton) findViewById(R.id.ib_left);
        im_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button just closes this activity.
                JourneyDetailsActivity2.this.finish();


            }
        });
        mStartAddressLabel.setText(mJourney.getFormattedStartAddress());
        mEndAddressLabel.setText(mJourney.getFormattedEndAddress());

        DecimalFormat df = new DecimalFormat("#.##");
        // The server gives the distance in km (distanceUnits "km"), as the score panel above shows
        // it; "#.##" keeps at most two decimals, so 16.093 shows as "16.09km".
        double distanceKm = mJourney.getDistanceTravelled();
        String mKm = df.format(distanceKm) +"km";
        mDistanceLabel.setText(mKm);
        mTravelTimeLabel.setText(mJourney.getDuration());
        // "%d" needs an integral value; String.format throws IllegalFormatConversionException if
        // the score is a floating-point type.
        mPointsLabel.setText(String.format("%d", mJourney.getRiskScore()));
        // The points text color follows the same score bands as the seek bars, for example 85
        // gives the 80–89 color.
        mPointsLabel.setTextColor(renderColor(mJourney.getRiskScore()));

        mAccelerationLabel.setText(String.format("%d", mJourney.getAccelScore()));
        mDecelerationLabel.setText(String.format("%d", mJourney.getDecelScore()));
        mSpeedLabel.setText(String.format("%d", mJourney.getSpeedScore()));

        mDateLabel.setText(mJourney.getStyledReadableDate());




    }
    private Drawable renderProgressDrawable(int i) {
        if (i < PASSING_SCORE) {
            return getResources().getDrawable(R.drawable.progressbar_nopassing);
        } else if (i >= PASSING_SCORE && i <=79) {
            return getResources().getDrawable(R.drawable.progressbar_60_79);
        } else if (i >= 80 && i <= 89) {
            return getResources().getDrawable(R.drawable.progressbar_80_89);
        } else if (i >= 90 && i <= 100) {
            return getResources().getDrawable(R.drawable.progressbar_90_100);
        } else {
            return getResources().getDrawable(R.drawable.progressbar_90_100);
        }


    }

    /**
     * Maps a score to a track drawable: below PASSING_SCORE, 60–79, 80–89, 90–100, and anything
     * above 100 reuses the 90–100 drawable; negative scores land in the lowest band.
     */
    private Drawable renderSeekBarDrawable(int i) {
        if (i < PASSING_SCORE) {
            return getResources().getDrawable(R.drawable.progress_seekbar_0_60);
        } else if (i >= PASSING_SCORE && i <=79) {
            return getResources().getDrawable(R.drawable.progress_seekbar_60_79);
        } else if (i >= 80 && i <= 89) {
            return getResources().getDrawable(R.drawable.progress_seekbar_80_89);
        } else if (i >= 90 && i <= 100) {
            return getResources().getDrawable(R.drawable.progress_seekbar_90_100);
        } else {
            return getResources().getDrawable(R.drawable.progress_seekbar_90_100);
        }


    }
    /**
     * Same bands as renderSeekBarDrawable, returning the matching thumb, so track and thumb always
     * share a band for one score.
     */
    private Drawable renderThumb(int i) {
        if (i < PASSING_SCORE) {
            return getResources().getDrawable(R.drawable.seek_thumb_0_60);
        } else if (i >= PASSING_SCORE && i <=79) {
            return getResources().getDrawable(R.drawable.seek_thumb_60_79);
        } else if (i >= 80 && i <= 89) {
            return getResources().getDrawable(R.drawable.seek_thumb_80_89);
        } else if (i >= 90 && i <= 100) {
            return getResources().getDrawable(R.drawable.seek_thumb_90_100);
        } else {
            return getResources().getDrawable(R.drawable.seek_thumb_90_100);
        }


    }
    /**
     * Returns the label color for a score using the same band edges; a score above 100 falls to
     * the last branch and gets the same color as the 80–89 band.
     */
    private int renderColor(int i) {
        if (i < PASSING_SCORE) {
            return Color.parseColor("#f92f4b");
        } else if (i >= PASSING_SCORE && i <=79) {
            return Color.parseColor("#09D8A3");
        } else if (i >= 80 && i <= 89) {
            return Color.parseColor("#84ccfd");
        } else if (i >= 90 && i <= 100) {
            return Color.parseColor("#FFCD5E");
        } else {
            return Color.parseColor("#84ccfd");
        }


    }
    /**
     * Wires a two-stage callback chain: SDMapFragment reports its BaiduMap, which is stored in
     * mMap, then Baidu's own map-loaded callback starts the download. createMarkers therefore
     * never runs before mMap is set.
     */
    public void setupMap(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        SDMapFragment map = new SDMapFragment();

        map.setLoadedCallback(new MapLoadedCallback() {
            @Override
            public void onLoaded(BaiduMap baiduMap) {
                mMap = baiduMap;
                mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        downloadJourneyDetails();
                    }
                });
            }
        });

        // commit() schedules the transaction rather than running it immediately, so the map and
        // both callbacks only arrive after onCreate has returned.
        fragTransaction.replace(R.id.mapContainer, map, "JourneyMap");
        fragTransaction.commit();


    }
    /**
     * Route bounds built by createMarkers, with padding; null until a response with at least one
     * positioned event has been drawn.
     */
    LatLngBounds mZoomBounds;
    /**
     * Walks the events of the downloaded journey in order, builds the route and bounding box, and
     * adds markers. count indexes the filtered list, so "first" and "last" mean the first and last
     * events that have coordinates. Marker placement: the first start, timed or overspeed event
     * gets the start icon, an end event gets the end icon only at the last index, and
     * acceleration, braking and later overspeed events get their own icons.
     */
    private void createMarkers() {
        List<LatLng> pts = new ArrayList<LatLng>();

        // 999 and -999 are starting values that any real coordinate replaces through min and max;
        // the empty-list return below keeps them from ever reaching the bounds.
        double minLat = 999, minLon = 999, maxLat = -999, maxLon = -999, averageSpeed =0;


        List<Double> speedList = new ArrayList<Double>();
        int count = 0;
        ArrayList<JourneyEventModel> tempAllEvents = new ArrayList<JourneyEventModel>();

        // Events with a latitude or longitude of 0 are dropped up front, so they add nothing to
        // the speeds, the route line, the bounds or the marker positions.
        for(JourneyEventModel event : mJourney.getEvents()){
            if(event.getLatitude() != 0 && event.getLongitude() != 0){
                tempAllEvents.add(event);
            }
        }
            for (JourneyEventModel event : tempAllEvents) {
                speedList.add(event.getEventSpeed());
                //绘制动作马克
                LatLng point = new LatLng(event.getLatitude(), event.getLongitude());
                pts.add(point);

                // Set to true on every pass, so the mCorrectBearing checks in the braking,
                // acceleration and overspeed cases always let the marker be created.
                mCorrectBearing = true;


                //Find the minimums and maximums for each value
                minLat = Math.min(minLat, event.getLatitude());
                minLon = Math.min(minLon, event.getLongitude());
                maxLat = Math.max(maxLat, event.getLatitude());
                maxLon = Math.max(maxLon, event.getLongitude());

                Marker newMarker = null;
                JourneyEventModel.EventType eventType = JourneyEventModel.EventType.valueOf(event.getEventType());
                switch (eventType) {
                    case JOURNEY_START_EVENT:
                        //Journey Start
                        if (count == 0) {
                            newMarker = createMapMarker(event, R.drawable.icon_start, false);
                        } else {
                            /* These points are considered journey segments */
                        }
                        break;
                    case JOURNEY_END_EVENT:
                        //Journey End
                        if (count == tempAllEvents.size() - 1) {
                            newMarker = createMapMarker(event, R.drawable.icon_end, false);
                        } else {
                            /* These points are considered journey segments */
                        }
                        break;
                    case TIMED_EVENT:
                        /* These points are considered journey segments */
                        if (count == 0) {
                            // Relabelling the first timed event as a journey start lets
                            // createMapMarker's filter keep it under every flag; this changes the
                            // event object held by mJourney.
                            event.setEventType(String.valueOf(JourneyEventModel.EventType.JOURNEY_START_EVENT));
                            newMarker = createMapMarker(event, R.drawable.icon_start, false);
                        }
                        break;

                    case DECEL_THRESHOLD_EXCEEDED:
                    case MID_DECELL_EXCEEDED:
                    case MAX_DECELL_EXCEEDED:
                        int decelIcon = R.drawable.event_bearing_deceleration;
                        if (mCorrectBearing) {
                            newMarker = createMapMarker(event, decelIcon, false);
                        }
                        break;

                    case ACCEL_THRESHOLD_EXCEEDED:
                    case MID_ACCEL_EXCEEDED:
                    case MAX_ACCEL_EXCEEDED:
                        if (mCorrectBearing) {
                            newMarker = createMapMarker(event, R.drawable.event_bearing_acceleration, false);
                        }
                        break;

                    case OVERSPEED_EVENT:
                        int speedIcon = R.drawable.icon_start;
                        // An overspeed event that opens the list is drawn with the start icon
                        // instead of the overspeed icon.
                        if (count == 0) {
                            newMarker = createMapMarker(event, R.drawable.icon_start, false);
                        } else {
                            if (mCorrectBearing) {
                                speedIcon = R.drawable.enent_bearing_speedover;
                                newMarker = createMapMarker(event, speedIcon, false);
                            }
                        }
                        break;
                }
                //Add this new marker to an array
                if (newMarker != null) {
                    mAllMarkers.add(newMarker);
                }

                count++;
            }

        // With no event kept there are no speeds, route or bounds to show.
        if (speedList.isEmpty()) {
            return;
        }
        //计算最大速度，平均速度
        double maxSpeed=speedList.get(0);
        for(int j=1;j<speedList.size();j++){
            maxSpeed=Math.max(maxSpeed,speedList.get(j));
        }
        for (int k = 0; k < speedList.size(); k++) {
            averageSpeed+=speedList.get(k);
        }
        averageSpeed=averageSpeed/speedList.size();
        // The maximum is concatenated as a raw double, so 50 shows as "50.0km/h".
        tv_item_history_speed_message1.setText("最高速度：" + maxSpeed + "km/h");
        // "#.0" always prints one decimal place, so an average of 42.666 shows as "42.7".
        DecimalFormat df = new DecimalFormat("#.0");
        tv_item_history_speed_message2.setText("平均速度："+df.format(averageSpeed) + "km/h");

        mFirstLayout = false;
        //绘线条，设置颜色
        if(pts.size() > 0){
            PolylineOptions ooPolyline = new PolylineOptions().points(pts).width(10).color(Color.parseColor("#09d8a2"));
            mMap.addOverlay(ooPolyline);
        }
        //Visible Region
        double latPadding = 0.001;
        double lonPadding = 0.001;
        minLat -= latPadding;
        minLon -= lonPadding;
        maxLat += latPadding;
        maxLon += lonPadding;
        LatLng southwest = new LatLng(minLat, minLon);
        LatLng northeast = new LatLng(maxLat, maxLon);
        mZoomBounds = new LatLngBounds.Builder().include(southwest).include(northeast).build();
        // Moves the camera so the padded box fits the map view.
        mMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(mZoomBounds));

    }

    /**
     * Requests the event list for the interval between the journey's start and end times, with
     * encryption switched on, while a progress HUD blocks the screen. The handler runs when the
     * request finishes and is the only place createMarkers is called.
     */
    private void downloadJourneyDetails(){
        final ProgressHUD hud = ProgressHUD.show(this, "获取行程数据中...", true, false, null);
        JourneysRequestModel journeysRequestModel = new JourneysRequestModel(mJourney.getStartTime(), mJourney.getEndTime());
        JourneysRequest journeysRequest = new JourneysRequest(journeysRequestModel);
        journeysRequest.setUseEncryption(true);
        journeysRequest.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                // Dismissed before the validity check so the HUD also closes when the request
                // fails.
                hud.dismiss();

                if(Helpers.isRequestValid(request)){
                    try {
                        // getJSONArray throws JSONException when "journeyEvents" is missing or not
                        // an array; that is caught below and nothing is drawn.
                        JSONArray responseArray = request.getResponseObject().getJSONArray("journeyEvents");
                        JourneyDetailsModel model = new JourneyDetailsModel();
                        model.populateFromJSONOnlyEvnet(responseArray);
                        //保存mJourney
                        mJourney = model;
                        createMarkers();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.LogMessage(TAG, "Request: " + request);
                        Logger.LogStackTrace(TAG);
                    }

                }

                // Logged on every finish, valid or not, in addition to the log in the exception
                // path.
                Logger.LogMessage(TAG, "Request: " + request);
            }
        });
        // executeRequest receives this activity as its context.
        journeysRequest.executeRequest(this);


    }



    @Override
    public void onClick(View v) {
    }


}
