/*
 * Builds a screen with a user header (name, avatar, money text) and eight tappable images whose
 * pictures and links come from the server. onCreateView binds the views, fills the header and
 * starts getFindData. The handler of getFindData parses the response's "url" array into FindBean
 * entries in findList, then binds their pictures to the eight ImageViews through xUtils. Tapping
 * an image opens WebViewActivity with that entry's link, but only once findList holds eight
 * entries. A failed fetch sets isGetDataFailed, and the next time the fragment is shown,
 * onHiddenChanged fetches again.
 */
package com.zendatix.cpic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.WebViewActivity;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.FindIndexRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.FindIndexRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FindFrangment extends BaseFragment implements View.OnClickListener{
    private final String TAG = "FindFrangment";
    private TextView find_text_name;
    private TextView find_text_money;
    private CircleImageView avatarImageView = null;                         // 头像
    private ImageView find_image0;
    private ImageView find_image1;
    private ImageView find_image2;
    private ImageView find_image3;
    private ImageView find_image4;
    private ImageView find_image5;
    private ImageView find_image6;
    private ImageView find_image7;
    /**
     * Filled by getFindData in response order; index n feeds find_imageN in loadImage and onClick.
     * It is cleared at the start of each fetch, so taps are ignored until a fresh response has
     * added eight entries.
     */
    private List<FindBean> findList = new ArrayList<>();
    /**
     * Set by the request handler when the request is invalid or the server answers success=false.
     * onHiddenChanged reads and clears it to retry the fetch.
     */
    private boolean isGetDataFailed = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View find_view = inflater.inflate(R.layout.fragment_find_index,container,false);
        initView(find_view);
        // Adding the fragment does not call onHiddenChanged, so the header is filled here too.
        onHiddenChanged(false);
        initData();
        return find_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.LogMessage(TAG,"onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Header values are read again each time the fragment becomes visible, so changes made on
        // other screens appear when the user returns.
        if (!hidden){
            find_text_name.setText(MainActivity.sharedInstance().getUserName());
            avatarImageView.setImageBitmap(MainActivity.sharedInstance().getUserBitmap());
            // Shows the value PresentMoneyFrangment.PRESENT_MONEY holds at this moment; the text
            // is not updated until the next time the fragment is shown.
            find_text_money.setText(PresentMoneyFrangment.PRESENT_MONEY);
        }
        // The flag is cleared before fetching, so there is one retry per show, and a new failure
        // must set it again in the handler. During onCreateView's direct call the flag is still
        // false, so no fetch starts here alongside initData.
        if (!isHidden() && isGetDataFailed){
            isGetDataFailed = false;
            getFindData();
        }
    }

    /**
     * Must run before onHiddenChanged or loadImage, which use these fields without null checks.
     * All eight images share this fragment as their listener, and onClick tells them apart by view
     * id.
     */
    void initView(View find_view){
        find_text_name = (TextView) find_view.findViewById(R.id.find_text_name);
        find_text_money = (TextView) find_view.findViewById(R.id.find_text_money);
        avatarImageView = (CircleImageView)find_view. findViewById(R.id.user_portrait);
        find_image0 = (ImageView)find_view.findViewById(R.id.find_image0);
        find_image1 = (ImageView)find_view.findViewById(R.id.find_image1);
        find_image2 = (ImageView)find_view.findViewById(R.id.find_image2);
        find_image3 = (ImageView)find_view.findViewById(R.id.find_image3);
        find_image4 = (ImageView)find_view.findViewById(R.id.find_image4);
        find_image5 = (ImageView)find_view.findViewById(R.id.find_image5);
        find_image6 = (ImageView)find_view.findViewById(R.id.find_image6);
        find_image7 = (ImageView)find_view.findViewById(R.id.find_image7);
        find_image0.setOnClickListener(this);
        find_image1.setOnClickListener(this);
        find_image2.setOnClickListener(this);
        find_image3.setOnClickListener(this);
        find_image4.setOnClickListener(this);
        find_image5.setOnClickListener(this);
        find_image6.setOnClickListener(this);
        find_image7.setOnClickListener(this);
    }

    void initData(){
        getFindData();
    }

    /**
     * Binds list entries 0–7 to find_image0–7 by position; entries past the eighth are ignored.
     * With fewer than eight entries, list.get throws IndexOutOfBoundsException once the earlier
     * images are bound; for example, five entries bind images 0–4 and then throw at get(5). The
     * catch in getFindData absorbs this.
     */
    void loadImage(List<FindBean> list){

        // setIgnoreGif(false) lets GIF pictures animate, and FIT_XY stretches each picture to fill
        // its view.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        x.image().bind(find_image0, list.get(0).getPictureUrl(),imageOptions);
        x.image().bind(find_image1, list.get(1).getPictureUrl(),imageOptions);
        x.image().bind(find_image2, list.get(2).getPictureUrl(),imageOptions);
        x.image().bind(find_image3, list.get(3).getPictureUrl(),imageOptions);
        x.image().bind(find_image4, list.get(4).getPictureUrl(),imageOptions);
        x.image().bind(find_image5, list.get(5).getPictureUrl(),imageOptions);
        x.image().bind(find_image6, list.get(6).getPictureUrl(),imageOptions);
        x.image().bind(find_image7, list.get(7).getPictureUrl(),imageOptions);
    }

    @Override
    public void onClick(View view) {
        // Matches loadImage's eight slots: while a fetch is pending (findList cleared) or after a
        // short response, taps do nothing.
        if (findList.size() < 8){
            return;
        }
        // Each case sends the entry whose index matches the tapped view to WebViewActivity under
        // the extra key "linkUrl"; for example, find_image3 opens findList.get(3).getLinkUrl().
        switch (view.getId()){
            case R.id.find_image0:
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("linkUrl",findList.get(0).getLinkUrl());
                startActivity(i);
                break;
            case R.id.find_image1:
                Intent i1 = new Intent(getActivity(), WebViewActivity.class);
                i1.putExtra("linkUrl",findList.get(1).getLinkUrl());
                startActivity(i1);
                break;
            case R.id.find_image2:
                Intent i2 = new Intent(getActivity(), WebViewActivity.class);
                i2.putExtra("linkUrl",findList.get(2).getLinkUrl());
                startActivity(i2);
                break;
            case R.id.find_image3:
                Intent i3 = new Intent(getActivity(), WebViewActivity.class);
                i3.putExtra("linkUrl",findList.get(3).getLinkUrl());
                startActivity(i3);
                break;
            case R.id.find_image4:
                Intent i4 = new Intent(getActivity(), WebViewActivity.class);
                i4.putExtra("linkUrl",findList.get(4).getLinkUrl  ());
                startActivity(i4);
                break;
            case R.id.find_image5:
                Intent i5 = new Intent(getActivity(), WebViewActivity.class);
                i5.putExtra("linkUrl",findList.get(5).getLinkUrl());
                startActivity(i5);
                break;
            case R.id.find_image6:
                Intent i6 = new Intent(getActivity(), WebViewActivity.class);
                i6.putExtra("linkUrl",findList.get(6).getLinkUrl());
                startActivity(i6);
                break;
            case R.id.find_image7:
                Intent i7 = new Intent(getActivity(), WebViewActivity.class);
                i7.putExtra("linkUrl",findList.get(7).getLinkUrl());
                startActivity(i7);
                break;
        }

    }

    /**
     * One element of the server's "url" array; topicName is stored but not read in this file.
     */
    class FindBean{
        private String topicName;
        private String pictureUrl;
        private String linkUrl;

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }

    /**
     * Clears findList first, so onClick ignores taps until the response arrives, then builds an
     * encrypted request from UserModel's app id and device token with entrance "2". The handler
     * runs when the request ends. It either fills findList and the images, or shows an error alert
     * and sets isGetDataFailed.
     */
    public void getFindData() {
        findList.clear();
        FindIndexRequestModel mode = new FindIndexRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        mode.setEntrance("2");
        FindIndexRequest request = new FindIndexRequest(mode);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        // 获取服务器返回结果
                        boolean success = request.getResponseObject().getBoolean("success");
                        // A false "success" shows an alert and marks the fetch as failed, yet
                        // parsing still goes on. If "url" is then missing, getJSONArray throws
                        // JSONException, which is caught below and leaves findList empty.
                        if (!success) {
                            Helpers.errorAlert(getActivity(), SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                            isGetDataFailed = true;
                        }
                        JSONArray array = request.getResponseObject().getJSONArray("url");
                        Logger.LogMessage(TAG,"array = " + array.toString());
                        Logger.LogMessage(TAG,"array.length = " + array.length());
                        // getString throws if any of the three keys is missing, which ends the
                        // loop. Entries already added stay in findList, and loadImage is skipped.
                        for (int i = 0; i < array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            FindBean bean = new FindBean();
                            bean.setTopicName(object.getString("topicName"));
                            bean.setPictureUrl(object.getString("pictureUrl"));
                            bean.setLinkUrl(object.getString("linkUrl"));
                            findList.add(bean);
                        }
                        //图片
                        loadImage(findList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The request failed the Helpers.isRequestValid check: alert the user and mark
                    // the fetch for a retry the next time the fragment is shown.
                    Helpers.errorAlert(getActivity(), SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                    isGetDataFailed = true;
                }
            }
        });
        request.executeRequest(getActivity());
    }
}
