/*
 * Shows a points shop screen: a banner carousel with dot indicators above a grid of goods, both
 * filled from a goods-list request keyed by the user's area code. onCreateView finds the views,
 * then initData builds a one-slide default carousel, starts the request and attaches the grid
 * adapter. The request callback refills goodsList, imageList and bannerUrlList in place and
 * rebuilds the carousel through loadImage. mArea records the last requested area, so onResume
 * refetches when the user's area has changed, and showing the fragment again refreshes both points
 * and goods.
 */
package com.zendatix.cpic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.activity.ChooseAreaActivity;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.activity.ShopDetailActivity;
import com.zendatix.cpic.activity.ShopOrderActivity;
import com.zendatix.cpic.activity.ShopRedBagActivity;
import com.zendatix.cpic.activity.WebViewActivity;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetGoodsListRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetGoodsListRequest;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShopIndexFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "ShopIndexFragment";
    private Button btn_area;
    private TextView useable_point;
    private Button shop_exchange_history;

    private GridView shop_grid;
    private GridItemAdapter mGridItemAdapter;
    /**
     * Shared with the grid adapter through setData, so clearing and refilling this list and then
     * notifying the adapter is what updates the grid.
     */
    private List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
    /**
     * Banner image sources; index i pairs with bannerUrlList index i. Both paths that fill them
     * put the bundled red-packet asset at index 0.
     */
    private List<String> imageList = new ArrayList<String>();
    //轮播图的点击跳转地址
    private List<String> bannerUrlList = new ArrayList<String>();
    private ViewPager shop_index_viewpage;
    /**
     * mImageViews holds one carousel page per imageList entry and mTips one indicator dot per
     * entry; loadImage rebuilds both together, so their lengths match.
     */
    private ImageView[] mImageViews, mTips;
    private LinearLayout ll_viewpager;
    /**
     * options is used for banner images and options1 for grid images; both keep GIFs and stretch
     * the image to fill its view.
     */
    ImageOptions options, options1;
    /** The area of the last goods request. */
    private String mArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_index, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from ChooseAreaActivity: the goods follow a changed area.
        if (mArea != null && !mArea.equals(UserModel.getInstance().getAreaCode() + "")) {
            getGoodsData(UserModel.getInstance().getAreaCode() + "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs when the fragment is shown again after being hidden. Points come from
            // MainActivity's shared instance, and setUseablePoint ignores null.
            setUseablePoint(MainActivity.sharedInstance().getShopPoint());
            getGoodsData(UserModel.getInstance().getAreaCode() + "");
        }
    }

    /**
     * Must run before initData, because loadImage writes into ll_viewpager and
     * shop_index_viewpage.
     */
    void initView(View view) {
        useable_point = (TextView) view.findViewById(R.id.useable_point);
        shop_exchange_history = (Button) view.findViewById(R.id.shop_exchange_history);
        shop_exchange_history.setOnClickListener(this);

        shop_grid = (GridView) view.findViewById(R.id.shop_grid);

        shop_index_viewpage = (ViewPager) view.findViewById(R.id.shop_index_viewpage);

        btn_area = (Button) view.findViewById(R.id.btn_area);
        btn_area.setOnClickListener(this);

        ll_viewpager = (LinearLayout) view.findViewById(R.id.ll_viewpager);
    }

    void initData() {
        options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        options1 = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // A single default slide with a blank link keeps the two lists aligned and gives the
        // carousel a page before any response arrives.
        imageList.add("assets://image/shop_red_bag.png");  //默认为红包
        bannerUrlList.add("");
        loadImage();

        getGoodsData(UserModel.getInstance().getAreaCode() + "");

        mGridItemAdapter = new GridItemAdapter(getActivity());
        mGridItemAdapter.setData(goodsList);
        shop_grid.setAdapter(mGridItemAdapter);
        shop_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                // The position indexes goodsList directly; this works because the adapter displays
                // that same list object.
                intent.putExtra("productId",goodsList.get(position).getProductId());
                startActivity(intent);
            }
        });
    }


    /**
     * 初始化轮播图
     */
    private void loadImage(){
        // Rebuilds dots and pages from the current imageList, so it must be called again after
        // that list changes. The first dot starts highlighted to match page 0.
        mTips = new ImageView[imageList.size()];
        // Clears the dots from an earlier call so that repeated rebuilds do not stack extra
        // indicators.
        ll_viewpager.removeAllViews();
        for (int i = 0; i < mTips.length; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
            mTips[i] = iv;
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.red_cluster);
            } else {
                iv.setBackgroundResource(R.drawable.stop_icon);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            ll_viewpager.addView(iv, lp);
        }

        mImageViews = new ImageView[imageList.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView iv = new ImageView(getActivity());
            mImageViews[i] = iv;
            x.image().bind(iv, imageList.get(i), options);
            // Slot 0 always opens the red-packet screen. Every other slot opens a WebView with the
            // bannerUrlList entry at the same index.
            if (i == 0) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShopRedBagActivity.class);
                        startActivity(intent);
                    }
                });
            }else {
                // A final copy of the index is needed for the anonymous listener. The URL is
                // looked up when the page is clicked, not when it is built.
                final int finalI = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("linkUrl",bannerUrlList.get(finalI));
                        startActivity(intent);
                    }
                });
            }
        }
        // A fresh adapter makes the pager rebuild its pages from the new mImageViews array.
        shop_index_viewpage.setAdapter(new MyPagerAdapter());
        //viewpage切换事件, replacing the one an earlier call added
        shop_index_viewpage.clearOnPageChangeListeners();
        shop_index_viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights only the dot of the selected page. For example, with three slides and
                // page 1 selected, dot 1 gets red_cluster and dots 0 and 2 get stop_icon.
                for (int i = 0; i < mTips.length; i++) {
                    if (position == i) {
                        mTips[i].setBackgroundResource(R.drawable.red_cluster);
                    }
                    else {
                        mTips[i].setBackgroundResource(R.drawable.stop_icon);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Pages are the prebuilt mImageViews. Each view is its own key, which is why isViewFromObject
     * compares by identity. destroyItem removes nothing, so a page revisited later is already
     * attached, and addView then throws an exception that the empty catch discards.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                container.addView(mImageViews[position]);
            }
            catch( Exception e ) {
            }
            return mImageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. After ChooseAreaActivity returns, onResume compares the area code
        // and reloads the goods if it changed.
        switch (v.getId()) {
            case R.id.shop_exchange_history:
                Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_area:
                startActivity(new Intent(getActivity(), ChooseAreaActivity.class));
                break;
        }
    }

    /**
     * 显示可用积分
     *
     * @param point
     */
    public void setUseablePoint(String point) {
        // Can be called before onCreateView has set useable_point; in that case, and for a null
        // point, nothing is shown.
        if (useable_point != null && point != null)
            useable_point.setText(point);
    }

    /**
     * Requests goods and banners for the given area, using the app id and device token from
     * UserModel, with encryption on. On success the response rewrites the grid and carousel data;
     * on failure an error alert is shown.
     */
    public void getGoodsData(String area){
        // Set before sending, so mArea holds the requested area even if the request later fails,
        // and onResume will not retry the same area.
        mArea = area;
        GetGoodsListRequestModel mode = new GetGoodsListRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());
        mode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        mode.setArea(area);

        GetGoodsListRequest request = new GetGoodsListRequest(mode);
        request.setUseEncryption(true);

        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        // A response that passes Helpers.isRequestValid can still report failure
                        // through its "success" flag, which leads to the alert in the else branch.
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (success) {
                            // goodsList is cleared before parsing. If a field is missing, the
                            // exception is caught after a partial refill and the grid is then
                            // notified of the shorter list.
                            goodsList.clear();
                            JSONArray array = request.getResponseObject().getJSONArray("productArray");
                            Logger.LogMessage(TAG,"array = "+array.toString());
                            Logger.LogMessage(TAG,"array.length = "+array.length());
                            for(int i =0;i<array.length();i++){
                                JSONObject object = array.getJSONObject(i);
                                GoodsBean gb = new GoodsBean();
                                gb.setImg(object.getString("img"));
                                gb.setIntegral(object.getString("integral"));
                                // marketPrice must be an integer in the JSON and is stored as a
                                // ready-made label. For example, 199 becomes "市场价:199元". A
                                // non-numeric value throws and ends up in the catch below.
                                gb.setMarketPrice("市场价:"+object.getInt("marketPrice")+"元");
                                gb.setName(object.getString("name"));
                                gb.setProductId(object.getString("productId"));
                                goodsList.add(gb);
                            }

                            JSONArray bannerArray = request.getResponseObject().getJSONArray("bannerArray");
                            imageList.clear();
                            bannerUrlList.clear();
                            if (bannerArray.length() == 0) {  //json里面没有值时显示默认值
                                imageList.add("assets://image/shop_red_bag.png");  //第一个为红包
                                bannerUrlList.add("");
                            }else {
                                // The content of the first banner entry is never read; its slot
                                // becomes the red-packet asset. For example, three entries give
                                // the asset plus entries 1 and 2, so three slides.
                                for(int i =0;i<bannerArray.length();i++) {
                                    JSONObject object = bannerArray.getJSONObject(i);
                                    if (i == 0) { //第一个为红包,已写死
                                        imageList.add("assets://image/shop_red_bag.png");  //第一个为红包
                                        bannerUrlList.add("");
                                    }else {
                                        imageList.add(object.getString("bannerImgUrl"));
                                        bannerUrlList.add(object.getString("bannerActiveUrl"));
                                    }
                                }
                            }
                            // Called only after both lists are rebuilt, so the dot and page counts
                            // match the new imageList.
                            loadImage();
                            // goodsList is already the adapter's list, so setData only reassigns
                            // the same reference; notifyDataSetChanged is what redraws the grid.
                            mGridItemAdapter.setData(goodsList);
                            mGridItemAdapter.notifyDataSetChanged();
                        }
                        else {
                            Helpers.errorAlert(getActivity(), SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }
                    }
                    catch (Exception e) {
                        // Any parse failure is printed, and the grid is refreshed to show whatever
                        // goodsList holds at that point.
                        e.printStackTrace();
                        mGridItemAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    // An invalid request shows the alert and returns. A NullPointerException
                    // raised while showing it is printed and not passed on.
                    try {
                        Helpers.errorAlert(getActivity(), SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        return;
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        request.executeRequest(getActivity());
    }

    /**
     * getCount returns 0 until setData is called. Because the adapter keeps the caller's list
     * reference, in-place changes to that list appear after notifyDataSetChanged.
     */
    class GridItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GoodsBean> gridItemList;

        public GridItemAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(List<GoodsBean> gridItemList) {
            this.gridItemList = gridItemList;
        }

        @Override
        public int getCount() {
            return gridItemList != null ? gridItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return gridItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so the child lookups run only when a
            // row view is first created.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_shop_index_grid, null);
                viewHolder = new ViewHolder();
                viewHolder.item_shop_image = (ImageView) convertView.findViewById(R.id.item_shop_image);
                viewHolder.item_shop_text_title = (TextView) convertView.findViewById(R.id.item_shop_text_title);
                viewHolder.item_shop_text_price = (TextView) convertView.findViewById(R.id.item_shop_text_price);
                viewHolder.item_shop_text_market_price = (TextView) convertView.findViewById(R.id.item_shop_text_market_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call, because a recycled view still shows the item it
            // displayed before.
            x.image().bind(viewHolder.item_shop_image, gridItemList.get(position).getImg(), options1);
            viewHolder.item_shop_text_title.setText(gridItemList.get(position).getName());
            viewHolder.item_shop_text_price.setText(gridItemList.get(position).getIntegral());
            viewHolder.item_shop_text_market_price.setText(gridItemList.get(position).getMarketPrice());
            return convertView;
        }
    }

    /**
     * Caches the child views of one grid row so that getView does not look them up again.
     */
    class ViewHolder {
        public ImageView item_shop_image;
        public TextView item_shop_text_title;
        public TextView item_shop_text_price;
        public TextView item_shop_text_market_price;
    }

    /**
     * One product parsed from productArray. All fields are strings, and marketPrice already holds
     * the formatted label.
     */
    class GoodsBean {
        private String img;
        private String name;
        private String integral;
        private String marketPrice;
        private String productId;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }
}
