/*
 * Pages through the user's trip history four trips at a time and shows each page on four
 * ZhexianView charts plus four date labels. loadJourneys requests page PageNum, appends the parsed
 * page to pageJourneyDetails and calls setViewChange, which fills the labels, the charts and the
 * paging buttons. The left button moves to the next page, reusing a cached page or fetching a new
 * one; the right button moves back through the cache. Pull-to-refresh, the RefreshDataReceive
 * broadcast and reloadNoDialog each reset to page 1, clear the cache and reload. An item click on
 * any chart opens JourneyDetailsActivity2 with that JourneyDetailsModel.
 */
package com.zendatix.cpic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.JourneyDetailsActivity2;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.JourneyDetailsModel;
import com.zendatix.cpic.models.PageJourneyDetailsModel;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetJourneyListFourRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetJourneyListFourRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.ui_elements.ZhexianView;
import com.zendatix.cpic.ui_elements.pullrefleshview.PullRefreshLayout;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment1 extends BaseFragment {
    private static final String TAG = "HistoryFragment1";
     Button btn_left;
     Button btn_right;

     TextView top_tv1;
     TextView top_tv2;
     TextView top_tv3;
     TextView top_tv4;

     ZhexianView zhexian_view1;
     ZhexianView zhexian_view2;
     ZhexianView zhexian_view3;
     ZhexianView zhexian_view4;

    private PullRefreshLayout pullrefersh;

    /**
     * 1-based number of the page on screen, or of the page being requested;
     * pageJourneyDetails.get(PageNum - 1) is the page shown.
     */
    private int PageNum=1;//页卡

    /**
     * Sent to the server as the page size; setViewChange fills at most four labels whatever the
     * response holds.
     */
    private int PageSize=4;//每页条数

    /**
     * Index i holds page i+1. loadJourneys only appends, so pages must arrive in order with no gaps.
     */
    private  ArrayList<PageJourneyDetailsModel> pageJourneyDetails=new ArrayList<PageJourneyDetailsModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This receiver is unregistered in onDestroyView.
        mRefreshDataReceive = new RefreshDataReceive();// 创建广播接收者
        // Only intents whose action is the string "RefreshDataReceive" reach the receiver.
        IntentFilter intentFilter1 = new IntentFilter(RefreshDataReceive);// 创建意图过滤器
        getActivity().registerReceiver(mRefreshDataReceive, intentFilter1);

        View fagment_history1 = inflater.inflate(R.layout.fagment_history1,null);

        TextView mTextTitle = (TextView) fagment_history1.findViewById(R.id.textTitle);
        mTextTitle.setText("历史行程");
        mTextTitle.setVisibility(View.VISIBLE);
        btn_left=(Button) fagment_history1.findViewById(R.id.btn_left);
        btn_right=(Button) fagment_history1.findViewById(R.id.btn_right);

        // Both buttons start hidden; setViewChange reveals them once a page has loaded.
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances first. If page PageNum is already cached it is shown directly;
                // otherwise loadJourneys fetches it and, on failure, decrements PageNum back. For
                // example, on page 2 with three pages cached, PageNum becomes 3 and index 2 is
                // shown without a request.
                PageNum++;
                if (PageNum<=pageJourneyDetails.size()) {
                    PageJourneyDetailsModel mPageData = pageJourneyDetails.get(PageNum - 1);
                    setViewChange(mPageData);
                }else{
                    loadJourneys(false);
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right is visible only when PageNum is above 1 (see setViewChange), so PageNum -
                // 1 stays a valid index after the decrement; earlier pages are in the cache
                // because pages are appended in order.
                PageNum--;
                PageJourneyDetailsModel mPageData=  pageJourneyDetails.get(PageNum - 1);
                setViewChange(mPageData);

            }
        });

        zhexian_view1 = (ZhexianView) fagment_history1.findViewById(R.id.zhexian_view1);
        zhexian_view2 = (ZhexianView) fagment_history1.findViewById(R.id.zhexian_view2);
        zhexian_view3 = (ZhexianView) fagment_history1.findViewById(R.id.zhexian_view3);
        zhexian_view4 = (ZhexianView) fagment_history1.findViewById(R.id.zhexian_view4);

        top_tv4 = (TextView) fagment_history1.findViewById(R.id.top_tv4);
        top_tv3 = (TextView) fagment_history1.findViewById(R.id.top_tv3);
        top_tv2 = (TextView) fagment_history1.findViewById(R.id.top_tv2);
        top_tv1 = (TextView) fagment_history1.findViewById(R.id.top_tv1);


        zhexian_view1.setListener(new IOnclickthedian1());
        zhexian_view2.setListener(new IOnclickthedian2());
        zhexian_view3.setListener(new IOnclickthedian3());
        zhexian_view4.setListener(new IOnclickthedian4());


        pullrefersh=(PullRefreshLayout) fagment_history1.findViewById(R.id.listview_pullrefersh);
        // Passing true makes the handler call pullrefersh.onComplete, which stops the refresh
        // indicator.
        pullrefersh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                PageNum=1;
                pageJourneyDetails.clear();
                loadJourneys(true);

            }
        });

        // Each new view starts from page 1 with an empty cache.
        PageNum=1;
        pageJourneyDetails.clear();
        loadJourneys(false);


        return fagment_history1;
    }



    /**
     * 数据填充
     * @param mPageData
     */
    private void setViewChange(PageJourneyDetailsModel mPageData){

      // Button rules: page 1 shows only left, and later pages show both. A last page hides left,
      // and a single page that is also last hides both. For example, PageNum 3 with isLastPage
      // true leaves left GONE and right VISIBLE.
      if (PageNum==1){
          btn_left.setVisibility(View.VISIBLE);
          btn_right.setVisibility(View.GONE);
      }else{
          btn_left.setVisibility(View.VISIBLE);
          btn_right.setVisibility(View.VISIBLE);
      }

        if (mPageData.isLastPage){
            btn_left.setVisibility(View.GONE);
            btn_right.setVisibility(View.VISIBLE);
            if (PageNum==1) {
                btn_left.setVisibility(View.GONE);
                btn_right.setVisibility(View.GONE);
            }
        }
        // The pattern is applied with the device's default locale.
        SimpleDateFormat fromat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

         // Trips are labelled in reverse: trip 0 goes to top_tv4 and trip 3 to top_tv1. With fewer
         // than four trips, the unused labels are left empty.
         top_tv1.setText(""); top_tv2.setText(""); top_tv3.setText(""); top_tv4.setText("");
         for (int i=0;i<mPageData.fourJouney.size();i++){
            if (i==0){
                top_tv4.setText(fromat.format(mPageData.fourJouney.get(i).getStartTime()));
            }else  if(i==1){
                top_tv3.setText(fromat.format(mPageData.fourJouney.get(i).getStartTime()));
            }else  if(i==2){
                top_tv2.setText(fromat.format(mPageData.fourJouney.get(i).getStartTime()));
            }else  if(i==3){
                 top_tv1.setText(fromat.format(mPageData.fourJouney.get(i).getStartTime()));
             }
        }
        // All four charts receive the same page, each with its own caption and a number from 1 to
        // 4.
        zhexian_view1.SetInfo(mPageData,"总分",1);
        zhexian_view2.SetInfo(mPageData,"速度得分",2);
        zhexian_view3.SetInfo(mPageData,"加速得分",3);
        zhexian_view4.SetInfo(mPageData,"减速得分",4);

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view registers the receiver
        // once and removes it here.
        this.getActivity().unregisterReceiver(mRefreshDataReceive);// 取消注册
    }

    /**
     * 获取历史信息（每页4条数据）
     * */
    private void loadJourneys(final boolean isrefresh){
        // The request carries PageNum and PageSize as they are at call time, so callers set
        // PageNum before calling.
        GetJourneyListFourRequestModel getJourneyListFourRequestModel = new GetJourneyListFourRequestModel();
        getJourneyListFourRequestModel.setPageNum(PageNum);
        getJourneyListFourRequestModel.setPageSize(PageSize);
        getJourneyListFourRequestModel.setAppId(UserModel.getInstance().getmAppId());
        GetJourneyListFourRequest requset = new GetJourneyListFourRequest(getJourneyListFourRequestModel);
        requset.setUseEncryption(true);
        // mNoDialog is read here, before this method returns, which is why reloadNoDialog can
        // reset it right after the call.
        final ProgressHUD hud = mNoDialog ? null : ProgressHUD.show(getActivity(), "请求数据中...", true, false, null);
        requset.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                // The HUD, if shown, is dismissed first, whatever the outcome.
                if (hud != null) hud.dismiss();
                // Only refresh calls stop the pull-to-refresh indicator. It is stopped before the
                // result is checked, so it also stops on failure.
                if (isrefresh)
                    pullrefersh.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
                if (Helpers.isRequestValid(request)) {
                    try {
                        // 获取服务器返回结果
                        boolean success = request.getResponseObject().getBoolean("success");
                           // A false "success" shows an alert, but parsing still goes on; a
                           // missing key then throws JSONException, handled below.
                           if (!success) {
                            Helpers.errorAlert(getActivity(), SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }
                        PageJourneyDetailsModel pjdm=new PageJourneyDetailsModel();
                        // getBoolean throws JSONException if "isLastPage" is absent, so no page is
                        // appended.
                        boolean isLast= request.getResponseObject().getBoolean("isLastPage");
                        pjdm.isLastPage=isLast;
                        JSONArray array = request.getResponseObject().getJSONArray("journeys");
                         for (int i = 0; i < array.length(); i++) {
                            JSONObject object=array.getJSONObject(i);
                            JourneyDetailsModel journeyDetailsModel=new JourneyDetailsModel();
                            // Each element of "journeys" becomes one trip on this page.
                            journeyDetailsModel.populateFromJSON(object);
                            pjdm.fourJouney.add(journeyDetailsModel);
                        }
                        // Appending assumes the cache holds exactly PageNum - 1 pages, so the new
                        // page lands at index PageNum - 1 and the next line shows it. For example,
                        // with pages 1 and 2 cached, a left tap sets PageNum to 3 and the response
                        // is stored at index 2.
                        pageJourneyDetails.add(pjdm);
                        setViewChange(pageJourneyDetails.get(PageNum-1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.LogMessage(TAG, "Request: " + request);
                        Logger.LogStackTrace(TAG);
                        // Undoes the increment made by the left button, so after a failed
                        // next-page load PageNum again points at the page still shown.
                        PageNum--;
                    }

                } else {
                    PageNum--;
                    Helpers.errorAlert(getActivity(), SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        requset.executeRequest(getActivity());
    }

    private boolean mNoDialog;

    /**
     * Reloads page 1 without the progress dialog (MainFragment.getDataNoDialig). Nothing is done
     * while a page is loading (fewer pages cached than PageNum), so no page is appended twice.
     */
    public void reloadNoDialog() {
        if (pageJourneyDetails.size() < PageNum) {
            return;
        }
        PageNum = 1;
        pageJourneyDetails.clear();
        // Set only for the part of loadJourneys that runs before it returns, where the HUD is
        // created; the handler runs later and does not read it.
        mNoDialog = true;
        loadJourneys(false);
        mNoDialog = false;
    }

    /**
     * The four listener classes behave identically: each opens JourneyDetailsActivity2 with the
     * clicked journey as a Parcelable extra under "Journey".
     */
    class IOnclickthedian4 implements  ZhexianView.IOnclickthedian{

        @Override
        public void onItemClick(JourneyDetailsModel jm) {
            Intent i = new Intent(getActivity(), JourneyDetailsActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("Journey", jm);
            i.putExtras(bundle);
            startActivity(i);
        }
    }
    class IOnclickthedian3 implements  ZhexianView.IOnclickthedian{

        @Override
        public void onItemClick(JourneyDetailsModel jm) {
            Intent i = new Intent(getActivity(), JourneyDetailsActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("Journey", jm);
            i.putExtras(bundle);
            startActivity(i);
        }
    }
    class IOnclickthedian2 implements  ZhexianView.IOnclickthedian{

        @Override
        public void onItemClick(JourneyDetailsModel jm) {
            Intent i = new Intent(getActivity(), JourneyDetailsActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("Journey", jm);
            i.putExtras(bundle);
            startActivity(i);
        }
    }
    class IOnclickthedian1 implements  ZhexianView.IOnclickthedian{

        @Override
        public void onItemClick(JourneyDetailsModel jm) {
            Intent i = new Intent(getActivity(), JourneyDetailsActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("Journey", jm);
            i.putExtras(bundle);
            startActivity(i);
        }
    }
    /** 广播接收者接收通知 来刷新数据 */
    private RefreshDataReceive mRefreshDataReceive;

    /**
     * Action string of the refresh broadcast; the constant and the inner receiver class share this
     * name.
     */
    private static final String RefreshDataReceive = "RefreshDataReceive";// 刷新历史数据
    private class RefreshDataReceive extends BroadcastReceiver {

        public RefreshDataReceive() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A match resets to page 1, clears the cache and reloads. mNoDialog is false at this
            // point, so the progress HUD is shown.
            if (action.equals(RefreshDataReceive)) {
                Log.i(TAG, "HistoryFragment1 RefreshDataReceive");
                PageNum=1;
                pageJourneyDetails.clear();
                loadJourneys(false);

            }
        }
    }

}
