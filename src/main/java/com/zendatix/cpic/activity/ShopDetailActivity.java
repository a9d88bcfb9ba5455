/*
 * Shows one product's details with a swipeable image pager and an exchange button. initData reads
 * the product id from the Intent and requests the detail for that id and the user's area code. On
 * a successful encrypted response, the handler fills the text views and builds the image list from
 * the "img" field. loadImage then creates one ImageView per URL, binds each through xUtils with
 * the shared ImageOptions, and installs the inner adapter. Pressing exchange forwards the same
 * product id to ShopAddressActivity.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.GetGoodsDetailRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requests.GetGoodsDetailRequest;
import com.zendatix.cpic.utilities.Helpers;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShopDetailActivity extends BaseActivity  implements View.OnClickListener,ViewPager.OnPageChangeListener{
    private final String TAG = "ShopDetailActivity";

    private TextView tv_name,tv_integral,tv_marketPrice,tv_memo,tv_explains;
    private ImageButton btn_back;

    private LinearLayout mViewGroup; //灰色小圆点布局
    private ViewPager shop_detail_viewpage;
    private ImageOptions options;
    private Button shop_btn_exchange;


    /**
     * mImageViews holds one view per imageList entry, indexed like the pager positions. mTips is
     * sized to match in loadImage and is read by onPageSelected to mark the current page.
     */
    private ImageView[] mImageViews;
    private ImageView[] mTips;

    /**
     * Image URLs for the pager. The field is null until a successful detail response, so the
     * adapter and onPageSelected rely on loadImage having run.
     */
    private String[] imageList;

    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initView();
        initData();
    }

    private void initView() {
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_integral = (TextView)findViewById(R.id.tv_integral);
        tv_marketPrice = (TextView)findViewById(R.id.tv_marketPrice);
        tv_memo = (TextView)findViewById(R.id.tv_memo);
        tv_explains = (TextView)findViewById(R.id.tv_explains);
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        shop_detail_viewpage = (ViewPager)findViewById(R.id.shop_detail_viewpage);
        shop_btn_exchange = (Button)findViewById(R.id.shop_btn_exchange);
        shop_btn_exchange.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_btn_exchange:
                Intent intent = new Intent(this, ShopAddressActivity.class);
                // Passes the product id on under the same "productId" key that ShopAddressActivity
                // reads in its initData.
                intent.putExtra("productId",productId);
                startActivity(intent);
                break;
            default:
                break;
            }
    }

    private void initData() {
        productId = getIntent().getStringExtra("productId");
        // The numeric area code is turned into a string by concatenation, so 12 becomes "12",
        // matching the form the exchange request in ShopAddressActivity uses.
        getGoodsDetail(productId, ""+UserModel.getInstance().getAreaCode());
        // GIF animation is kept because ignore-GIF is false, and each image is scaled to fit
        // centred in its view. loadImage reads these options when binding images.
        options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Gives the tip at the selected position the red_cluster background and every other tip
        // the stop_icon background. For example, with three tips and position 1, tips 0 and 2 get
        // stop_icon.
        for (int i = 0; i < mTips.length; i++) {
            if (position==i) {
                mTips[position].setBackgroundResource(R.drawable.red_cluster);
            }else {
                mTips[i].setBackgroundResource(R.drawable.stop_icon);
            }
        }
    }


    public void getGoodsDetail(String productId,String area){
        GetGoodsDetailRequestModel model = new GetGoodsDetailRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setProductId(productId);
        model.setArea(area);
        GetGoodsDetailRequest request = new GetGoodsDetailRequest(model);
        request.setUseEncryption(true);
        request.setRequestHandler(new BaseRequest.RequestHandler() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (Helpers.isRequestValid(request)) {
                    try {
                        boolean success = request.getResponseObject().getBoolean("success");
                        if (!success) {
                            Helpers.errorAlert(ShopDetailActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                        }
                        else{
                            tv_explains.setText(request.getResponseObject().getString("explains"));
                            tv_name.setText(request.getResponseObject().getString("name"));
                            tv_integral.setText(request.getResponseObject().getString("integral"));
                            // marketPrice is read as an int and wrapped in the label and suffix,
                            // so 199 shows as "市场价：199元". A missing key or wrong type jumps to the
                            // catch, which only prints the stack trace, leaving earlier fields set
                            // and no images loaded.
                            tv_marketPrice.setText("市场价："+request.getResponseObject().getInt("marketPrice")+"元");
                            tv_memo.setText(request.getResponseObject().getString("memo"));

                            // The response holds a single image, so the list built here has
                            // exactly one entry and the pager one page.
                            imageList = new String[1];
                            imageList[0]=request.getResponseObject().getString("img");
                        loadImage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.errorAlert(ShopDetailActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
                }
            }
        });
        request.executeRequest(this);
    }


    /**
     * 加载图片
     */
    private void loadImage() {
        // Both arrays are re-created at imageList.length so that array indexes line up with pager
        // positions. Each ImageView is created here and handed to xUtils with its URL and the
        // options set in initData.
        mTips = new ImageView[imageList.length];
        mImageViews = new ImageView[imageList.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView iv = new ImageView(this);

            mImageViews[i] = iv;
            x.image().bind(iv, imageList[i], options);
        }

            MyPagerAdapter adapter = new MyPagerAdapter();
            shop_detail_viewpage.setAdapter(adapter);
            // Page changes are routed to this activity's onPageSelected, which updates the tips.
            shop_detail_viewpage.setOnPageChangeListener(this);
    }

    // 自定义ViewPager中的适配器
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, because instantiateItem returns the view
            // it adds, so an identity comparison is enough.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try{
                // addView throws if the view already has a parent, for example when the pager asks
                // for a page again. The empty catch swallows that, and the same view is still
                // returned.
                container.addView(mImageViews[position]);
            } catch (Exception e){
            }

            return mImageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
