/*
 * Shows a full-screen pager of advert images fetched from the server, with a row of dots marking
 * the current page. onCreate wires the close taps, builds the image options and sends the advert
 * request. When the reply holds a non-empty activeArray, three parallel arrays are filled, the
 * root layout is made visible and loadImage builds one dot and one page per entry. Each page opens
 * WebViewActivity with its link. Any failed or invalid reply finishes the activity.
 */
package com.zendatix.cpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.AdvertRequestModel;
import com.zendatix.cpic.requests.AdvertRequest;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.utilities.Helpers;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AdvertActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Set in getAdList and read by loadImage and the adapter; index i here matches index i in
	 * webUrlList and nameList.
	 */
	private String[] imageUrlList;
	//广告图
	private ImageView ad_image_content;
	//关闭图标
	private ImageView ad_image_close;
	//ViewPage  用于显示广告
	private ViewPager ad_viewPage;
	//整个广告布局
	private View ad_root; 
	//广告页面数组
	private ImageView[] mImageViews;
	//指示点数组
    private ImageView[] mTips;
	//指示点容器
	private LinearLayout mViewGroup;
    /**
     * Built once in initData and shared by every image bind in loadImage.
     */
    private ImageOptions options;
    private String[] webUrlList;
    private String[] nameList;
    private final String TAG="AdvertActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advert);
		
		initView();
		
		initData();
	}


	private void initView(){
		//根布局
		ad_root = findViewById(R.id.ad_root);
		// A tap anywhere on the root layout closes the advert, the same as the close icon.
		ad_root.setOnClickListener(this);
		
		//关闭按钮
		ad_image_close = (ImageView) findViewById(R.id.ad_image_close);
		ad_image_close.setOnClickListener(this);
		
		//广告图
		ad_image_content = (ImageView) findViewById(R.id.ad_image_content);
		ad_image_content.setOnClickListener(this);
		
		//用于显示广告的ViewPage
		ad_viewPage = (ViewPager) findViewById(R.id.ad_viewPage);
		
		//指示器
		mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		
	}

	private void initData(){
		
		// GIFs are not skipped, and FIT_CENTER scales each image to fit the page while keeping its
		// aspect ratio.
		options = new ImageOptions.Builder()
        .setIgnoreGif(false)//是否忽略gif图。false表示不忽略
        .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
        .build();		
		
		//请求接口
		getAdList();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.ad_root:
				finish();
				break;
				
			case R.id.ad_image_close:
				finish();
				break;

			default:
				break;
		}
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
		
	}


	@Override
	public void onPageSelected(int position) {
		
		// mTips is built in loadImage, so this relies on the adapter being set only after that.
		// Example: with 3 dots and position 1, dot 1 gets red_cluster and dots 0 and 2 get
		// stop_icon.
		for (int i = 0; i < mTips.length; i++) {  
            if (position == i) {  
                mTips[i].setBackgroundResource(R.drawable.red_cluster);  
            } else {  
                mTips[i].setBackgroundResource(R.drawable.stop_icon);  
            }  
        }  
	}
	
	
	
	/**
	 * 获取活动列表
	 */
	public void getAdList(){
		
		// The request carries only the logged-in user's appId from the shared UserModel.
		AdvertRequestModel mode = new AdvertRequestModel();
		mode.setAppId(UserModel.getInstance().getmAppId());
		
		AdvertRequest request = new AdvertRequest(mode);
		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				
				if(Helpers.isRequestValid(request)){
					try {
						// A reply that is valid but has success false shows the server's error
						// message and closes the screen.
						boolean success = request.getResponseObject().getBoolean("success");
						if(!success){
							//接口返回错误信息
							Helpers.errorAlert(AdvertActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
							finish();
						}else{
							
							JSONArray activeUrlArr = request.getResponseObject().getJSONArray("activeArray");
							
							// All three arrays take the entry count. For 3 entries each has length
							// 3, and slot i holds pictureUrl, activeUrl and activeName of entry i.
							if(activeUrlArr != null && activeUrlArr.length() > 0 ){
								imageUrlList = new String[activeUrlArr.length()];
								webUrlList = new String[activeUrlArr.length()];
								nameList = new String[activeUrlArr.length()];
								for(int i = 0 ;i < activeUrlArr.length();i++){
									// getString throws if a key is missing, which sends control to
									// the catch below and closes the screen.
									imageUrlList[i] = activeUrlArr.getJSONObject(i).getString("pictureUrl");
									webUrlList[i] = activeUrlArr.getJSONObject(i).getString("activeUrl");
									nameList[i] = activeUrlArr.getJSONObject(i).getString("activeName");
								}
								//显示广告布局
								ad_root.setVisibility(View.VISIBLE);
							}else{
								finish();
							}
							
							// Dots and pages are built only after the arrays are filled, because
							// loadImage sizes everything from imageUrlList.
							loadImage();
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}else{
					// An invalid request closes the screen and then shows the error alert.
					finish();
					//接口返回错误信息
					Helpers.errorAlert(AdvertActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
				}
				
			}
		});
		request.executeRequest(AdvertActivity.this);
	}


	/**
	 * 加载图片列表
	 */
	private void loadImage(){
		// 创建指示点
        mTips = new ImageView[imageUrlList.length];  
        ImageView imageView;
        for (int i = 0; i < mTips.length; i++) {
        	imageView = new ImageView(AdvertActivity.this);  
            // Dot size is 10 by 10 in pixels, not dp, until lp below (the dot's own size, 5 px
            // margins) replaces it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            imageView.setLayoutParams(layoutParams);
        	mTips[i] =imageView;  
        	
        	// The first dot starts highlighted because the pager opens on page 0, before any
        	// onPageSelected call.
        	if (i == 0) {  
        		imageView.setBackgroundResource(R.drawable.red_cluster);
            } else {  
            	imageView.setBackgroundResource(R.drawable.stop_icon);
            }  
        	
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                    LinearLayout.LayoutParams.WRAP_CONTENT,  
                    LinearLayout.LayoutParams.WRAP_CONTENT);  
            lp.leftMargin = 5;  
            lp.rightMargin = 5;  
            // Adding with lp replaces the 10 by 10 params set above.
            mViewGroup.addView(imageView, lp);
        }  
        
        // 将图片装载到数组中  
        mImageViews = new ImageView[imageUrlList.length];  
        for (int i = 0; i < mImageViews.length; i++) {  
        	imageView = new ImageView(AdvertActivity.this);  
        	mImageViews[i] =imageView;  
        	
        	// Copied into a final local so that each page's click listener keeps its own link, not
        	// the last one in the loop.
        	final String webUrl = webUrlList[i];
        	
        	// xUtils loads the image into the view asynchronously, so pages may appear blank until
        	// their download completes.
        	x.image().bind(imageView,imageUrlList[i],options);
        	//设置点击事件
        	imageView.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(AdvertActivity.this, WebViewActivity.class);
        			intent.putExtra("linkUrl", webUrl);
        			startActivity(intent);
        		}
        	});
        	
        }
        
        // 设置Adapter  
        ad_viewPage.setAdapter(new MyPagerAdapter());  
        // 设置监听，主要是设置点点的背景  
		ad_viewPage.setOnPageChangeListener(this);
	}


	/**
     * ViewPager的adapter
     *
     */
    class MyPagerAdapter extends PagerAdapter {  
        
        @Override  
        public int getCount() {  
        	// Page count follows the image list, which always has the same length as mImageViews.
        	return imageUrlList.length;  
        }  

        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == object;  
        }  

        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
            
        	// destroyItem leaves views in the container, so a page created again is already a
        	// child, and addView then throws IllegalStateException. The empty catch ignores it and
        	// the same view is returned.
        	try {
        		container.addView(mImageViews[position]);  
            } catch (Exception e) {
            	
            } 
            return mImageViews[position];  
        }  

        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
        }  
        
    }


}
