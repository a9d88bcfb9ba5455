/*
 * Shows a three-page image walkthrough and, from its last page, hands off to Login. onCreate finds
 * the pager and the button, then initData builds three ImageViews filled from asset images through
 * xUtils. initAdapter then hands them to the inner PagerAdapter, which adds and removes those same
 * prebuilt views rather than creating new ones. initData must run before initAdapter because the
 * adapter reads mDatas for its count. A page-change listener shows the button only on the page at
 * index 2, and tapping it opens Login and finishes this activity.
 */
package com.zendatix.cpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zendatix.cpic.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GuideActivity extends Activity {

	private ViewPager vp_guide;
	private List<ImageView> mDatas;
	private Button bt_guide;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain both vp_guide and bt_guide, because the following lookups use
		// them without checks.
		setContentView(R.layout.avtivity_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		bt_guide=(Button) findViewById(R.id.bt_guide);
		// If initAdapter ran first, getCount would dereference mDatas while it is still null.
		initData();
		initAdapter();
	}

	private void initData() {
		// FIT_XY stretches each image to fill its page, ignoring aspect ratio; setIgnoreGif(false)
		// keeps GIF decoding enabled.
		ImageOptions options = new ImageOptions.Builder()
				.setIgnoreGif(false)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.build();		
		ImageView imageView_1=new ImageView(this,null);
		x.image().bind(imageView_1,"assets://image/Guide_image01.png",options);
		ImageView imageView_2=new ImageView(this);
		x.image().bind(imageView_2,"assets://image/Guide_image02.png",options);
		ImageView imageView_3=new ImageView(this);
		x.image().bind(imageView_3,"assets://image/Guide_image03.png",options);
		
		// List order is page order, so the image added first is page 0.
		mDatas = new ArrayList<ImageView>();
		mDatas.add(imageView_1);
		mDatas.add(imageView_2);
		mDatas.add(imageView_3);
	}

	private void initAdapter() {
		GuideAdapter adapter = new GuideAdapter();
		vp_guide.setAdapter(adapter);
		vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Index 2 is hard-coded as the last page, so adding or removing an image in
				// initData also requires changing this number.
				if(position==2){
					bt_guide.setVisibility(View.VISIBLE);
					// A new listener replaces the old one each time page 2 is selected, so only
					// one is active at any moment.
					bt_guide.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(GuideActivity.this,Login.class);
							startActivity(intent);
							// Finishing removes the guide from the back stack, so pressing back in
							// Login does not return here.
							GuideActivity.this.finish();
						}
					});
				}else{
					// INVISIBLE keeps the button's layout space, so the pager does not shift when
					// it appears or disappears.
					bt_guide.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 如果当前图片和需要显示的图片一致的话，就显示当前图片
			return view.equals(object);
		}

		/**
		 * The view is only detached from the container and stays in mDatas, so instantiateItem can
		 * re-add the same instance when the page comes back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

		/**
		 * The view itself is returned as the page key, which is what lets isViewFromObject match
		 * pages with equals.
		 */
		@Override
		public ImageView instantiateItem(ViewGroup container, int position) {
			container.addView(mDatas.get(position));
			return mDatas.get(position);
		}
	}

	private class MyHander extends Handler {

	}

}
