/*
 * Shows the entries for the car number in the stored request model (model.carno is the title) on a
 * two-page pager, with a tab strip and a sliding underline, and loads the unhandled entries from
 * the server to fill three totals. onCreate calls initView, which reads the request model that
 * must already be stored in AppModel, builds both fragments and the adapter, sizes the underline
 * and starts getNoWeizhangList. When that request succeeds, the parsed list is published to
 * AppModel.noWeizhangbeanList and initSlidingMenu fills the totals and rebuilds the pager. Tab
 * taps, page changes and scroll offsets are kept in step through tabIndex, indicatorTip and vline,
 * and onDestroy clears and drops the published list.
 */
package com.zendatix.cpic.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.application.AppModel;
import com.zendatix.cpic.application.SDApplication;
import com.zendatix.cpic.fragment.WeizhangHasHandleFragment;
import com.zendatix.cpic.fragment.WeizhangNoHandleFragment;
import com.zendatix.cpic.models.NoWeizhangbean;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.BreakRulesNoHandleRequestModel;
import com.zendatix.cpic.models.requestModels.ThirdGetNoWeizhangtRequestModel;
import com.zendatix.cpic.requests.BaseRequest;
import com.zendatix.cpic.requeststhirdparty.GetNoWeizhangRequest;
import com.zendatix.cpic.ui_elements.ProgressHUD;
import com.zendatix.cpic.ui_elements.TabPageIndicatorTextView;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeizhangShowActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = "WeizhangShowActivity";

	private TextView txt_title;

	ImageButton imgbtn_left;

	private TextView txt_editcar;

	private RelativeLayout tabPageIndicator;
	/**
	 * One entry per page, indexed like menuFragmentList; both arrays are sized by the list but
	 * filled with exactly two fixed views, so the fragment list must hold two pages.
	 */
	private RelativeLayout[] indicatorItem;
	private TabPageIndicatorTextView[] indicatorTip;
	private ViewPager menuViewPager;
	private MenuTabFragmentPagerAdapter menuTabFragmentPagerAdapter;
	private ArrayList<Fragment> menuFragmentList;
	/**
	 * Index of the selected page; it starts at 0 so the first tab is highlighted on open, and
	 * onPageSelected keeps it current.
	 */
	private int tabIndex = 0;
	private ImageView vline;
	/**
	 * Width of one tab slot and of the underline: screen width divided by the page count with
	 * integer division, e.g. 1080 / 2 = 540 pixels.
	 */
	private int offsetWidth=0;
	private int screenWith = 0;

	private ThirdGetNoWeizhangtRequestModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhangshow);

		initView();
	}

	private void initView() {
		// Without a request model stored in AppModel there is nothing to show, so the screen
		// closes and no views, listeners or request are set up.
		if(AppModel.getInstance().noWeizhangtRequestModel == null){
			finish();
		}else{
			model = AppModel.getInstance().noWeizhangtRequestModel;

			txt_editcar = (TextView) findViewById(R.id.txt_editcar);
			txt_editcar.setOnClickListener(this);

			txt_title = (TextView) findViewById(R.id.txt_title);
			txt_title.setText(model.carno);

			imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
			imgbtn_left.setOnClickListener(this);

			tabPageIndicator = (RelativeLayout) findViewById(R.id.tabPageIndicator);

			menuFragmentList = new ArrayList<Fragment>();
			WeizhangNoHandleFragment noHandleFragment = new WeizhangNoHandleFragment();
			menuFragmentList.add(noHandleFragment);
			WeizhangHasHandleFragment hasHandleFragment = new WeizhangHasHandleFragment();
			menuFragmentList.add(hasHandleFragment);

			menuViewPager = (ViewPager) findViewById(R.id.menu_viewpager);
			menuTabFragmentPagerAdapter = new MenuTabFragmentPagerAdapter(getSupportFragmentManager());
			menuViewPager.setAdapter(menuTabFragmentPagerAdapter);
			menuViewPager.setOnPageChangeListener(pageChangedListener);
			// With the limit equal to the page count, both fragments stay created while swiping
			// between them.
			menuViewPager.setOffscreenPageLimit(menuFragmentList.size());

			vline = (ImageView) findViewById(R.id.line);//获取下标导航图片id
			screenWith = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();//获取手机屏幕属性
			ViewGroup.LayoutParams lp = vline.getLayoutParams();//获取下标的宽度
			offsetWidth = screenWith/menuFragmentList.size();//获取平均宽度
			lp.width = offsetWidth;
			vline.setLayoutParams(lp);

			indicatorItem = new RelativeLayout[menuFragmentList.size()];
			indicatorItem[0] = (RelativeLayout) findViewById(R.id.myItem);
			indicatorItem[0].setOnClickListener(new ItemOnClick());
			indicatorItem[1] = (RelativeLayout) findViewById(R.id.recommendItem);
			indicatorItem[1].setOnClickListener(new ItemOnClick());

			indicatorTip = new TabPageIndicatorTextView[menuFragmentList.size()];
			indicatorTip[0] = (TabPageIndicatorTextView) findViewById(R.id.my);
			indicatorTip[1] = (TabPageIndicatorTextView) findViewById(R.id.recommend);

			vline.setBackgroundColor(Color.parseColor("#1d7adf"));

			// Clears every tab before highlighting the one at tabIndex, so exactly one tab shows
			// as selected.
			resetTipColor();
			indicatorTip[tabIndex].setSelect(true);

			// The totals and the rebuilt pager come only from this request's callback, after a
			// successful response.
			getNoWeizhangList();
		}
	}

	TextView weizhang_number_tv;
	TextView weizhang_money_tv;
	TextView weizhang_koufen_tv;

	/**
	 * Writes the entry count and the sums of fines and points into three labels, each number in
	 * red, then builds fresh fragments, a new adapter and new indicator arrays just as initView
	 * does, and re-highlights the tab at tabIndex.
	 */
	private void initSlidingMenu() {
		weizhang_number_tv = (TextView) findViewById(R.id.weizhang_number_tv);
		weizhang_money_tv  = (TextView) findViewById(R.id.weizhang_money_tv);
		weizhang_koufen_tv = (TextView) findViewById(R.id.weizhang_koufen_tv);

		String number = "" + weizhangList.size();
		weizhang_number_tv.setText(Html.fromHtml("违章"+"<font color=\"#ff0000\">"+number+"</font>"));
		// Only positive amounts are added, and "-1" was already stored as "0" while parsing;
		// amounts "200", "0" and "50" give 250. A non-numeric amount ends the loop, and the total
		// keeps what was added before it.
		int money = 0;
		try {
			for (int i = 0; i < weizhangList.size(); i++) {
				if(Integer.parseInt(weizhangList.get(i).getMoney())>0){
					money = money + Integer.parseInt(weizhangList.get(i).getMoney());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		weizhang_money_tv.setText(Html.fromHtml("罚款"+"<font color=\"#ff0000\">"+money+"</font>"));
		// Summed the same way as the fines, so one non-numeric point value ends the sum at the
		// entries before it.
		int koufen = 0;
		try {
			for (int i = 0; i < weizhangList.size(); i++) {
				if(Integer.parseInt(weizhangList.get(i).getPoint())>0){
					koufen = koufen + Integer.parseInt(weizhangList.get(i).getPoint());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		weizhang_koufen_tv.setText(Html.fromHtml("扣分"+"<font color=\"#ff0000\">"+koufen+"</font>"));

		tabPageIndicator = (RelativeLayout) findViewById(R.id.tabPageIndicator);

		menuFragmentList = new ArrayList<Fragment>();
		WeizhangNoHandleFragment noHandleFragment = new WeizhangNoHandleFragment();
		menuFragmentList.add(noHandleFragment);
		WeizhangHasHandleFragment hasHandleFragment = new WeizhangHasHandleFragment();
		menuFragmentList.add(hasHandleFragment);

		menuViewPager = (ViewPager) findViewById(R.id.menu_viewpager);
		menuTabFragmentPagerAdapter = new MenuTabFragmentPagerAdapter(getSupportFragmentManager());
		menuViewPager.setAdapter(menuTabFragmentPagerAdapter);
		menuViewPager.setOnPageChangeListener(pageChangedListener);
		menuViewPager.setOffscreenPageLimit(menuFragmentList.size());

		vline = (ImageView) findViewById(R.id.line);//获取下标导航图片id
		screenWith = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();//获取手机屏幕属性
		ViewGroup.LayoutParams lp = vline.getLayoutParams();//获取下标的宽度
		offsetWidth = screenWith/menuFragmentList.size();//获取平均宽度
		lp.width = offsetWidth;
		vline.setLayoutParams(lp);

		indicatorItem = new RelativeLayout[menuFragmentList.size()];
		indicatorItem[0] = (RelativeLayout) findViewById(R.id.myItem);
		indicatorItem[0].setOnClickListener(new ItemOnClick());
		indicatorItem[1] = (RelativeLayout) findViewById(R.id.recommendItem);
		indicatorItem[1].setOnClickListener(new ItemOnClick());

		indicatorTip = new TabPageIndicatorTextView[menuFragmentList.size()];
		indicatorTip[0] = (TabPageIndicatorTextView) findViewById(R.id.my);
		indicatorTip[1] = (TabPageIndicatorTextView) findViewById(R.id.recommend);

		vline.setBackgroundColor(Color.parseColor("#1d7adf"));

		resetTipColor();
		indicatorTip[tabIndex].setSelect(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a load this field holds the activity's own weizhangList, so clearing it empties
		// that same list before the reference is dropped.
		if(AppModel.getInstance().noWeizhangbeanList!=null){
			AppModel.getInstance().noWeizhangbeanList.clear();
			AppModel.getInstance().noWeizhangbeanList = null;
		}
	}

	/**
	 * Serves fragments straight from menuFragmentList, so page positions 0 and 1 map to the two
	 * fragments built in initView or initSlidingMenu.
	 */
	public class MenuTabFragmentPagerAdapter extends FragmentPagerAdapter{

		public MenuTabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return menuFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return menuFragmentList.size();
		}
	}

	class ItemOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.myItem:
				menuViewPager.setCurrentItem(0, true);
				break;
			case R.id.recommendItem:
				menuViewPager.setCurrentItem(1, true);
				break;
			default:
				break;
			}
		}

	}
	private void resetTipColor() {
		for (int i = 0; i < indicatorTip.length; i++) {
			indicatorTip[i].setSelect(false);
		}
	}

	ViewPager.OnPageChangeListener pageChangedListener = new ViewPager.OnPageChangeListener() {
		// True while the pager is dragged or settling; for pages past the first, onPageScrolled
		// moves the underline only while this is set.
		private boolean isAnim = false;
		@Override
		public void onPageSelected(int position) {
			tabIndex = position;
			resetTipColor();
			indicatorTip[tabIndex].setSelect(true);
		}
		@SuppressLint("NewApi")
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			// On the first page the underline moves by the pixel offset divided by the page count,
			// so dragging 540 pixels toward page 1 puts it at x = 270.
			if(position==0){
				vline.setX(positionOffsetPixels/menuFragmentList.size());
			}else if(isAnim){
				// On later pages the underline starts at that page's slot, e.g. 540 + 200 / 2 =
				// 640 for page 1 with a 200-pixel offset.
				vline.setX(offsetWidth*(position) + positionOffsetPixels/menuFragmentList.size());
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			// Any state other than idle counts as scrolling.
			if(state!=ViewPager.SCROLL_STATE_IDLE){
				isAnim = true;
			}else{
				isAnim = false;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		// Opens the add-car screen with extra type_into set to 20 and finishes this one, so
		// backing out of that screen does not return here.
		case R.id.txt_editcar:
			Intent intent = new Intent(this,WeizhangAddCarActivity.class);
			intent.putExtra("type_into", 20);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Filled only by the load callback; it is the same object handed to
	 * AppModel.noWeizhangbeanList, not a copy.
	 */
	private ArrayList<NoWeizhangbean> weizhangList = new ArrayList<NoWeizhangbean>();
	/**
	 * Builds the request from the user's app id and device token plus AppModel.carId, shows a
	 * cancellable progress dialog whose cancel aborts the request, and parses the response when it
	 * finishes.
	 */
	private void getNoWeizhangList() {
		BreakRulesNoHandleRequestModel mBreakRulesNoHandleRequestModel = new BreakRulesNoHandleRequestModel();
		mBreakRulesNoHandleRequestModel.setAppId(UserModel.getInstance().getmAppId());
		mBreakRulesNoHandleRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		mBreakRulesNoHandleRequestModel.setCarId(AppModel.getInstance().carId+"");
		Logger.LogMessage(TAG, "carId : "+AppModel.getInstance().carId);
		final GetNoWeizhangRequest request = new GetNoWeizhangRequest(mBreakRulesNoHandleRequestModel);

		final ProgressHUD progressHUD = ProgressHUD.show(this, "加载...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				request.cancelRequest();
			}
		});

		request.setUseEncryption(true);
		request.setRequestHandler(new BaseRequest.RequestHandler() {
			@Override
			public void requestFinished(BaseRequest request) {
				// Cleared first, so a repeated load never stacks old entries under new ones.
				weizhangList.clear();
				if (Helpers.isRequestValid(request)) {
					try {
						boolean success = request.getResponseObject().getBoolean("success");
						if (success) {
							JSONArray array = request.getResponseObject().getJSONArray("data");
							Logger.LogMessage(TAG, "array = " +array.toString());
							Logger.LogMessage(TAG, "array.length = " +array.length());
							for(int i=0; i < array.length(); i++){
								JSONObject row = array.getJSONObject(i);
								NoWeizhangbean bean = new NoWeizhangbean();
								bean.setAddress(row.getString("address"));
								bean.setDate(row.getString("date"));
								bean.setDetail(row.getString("detail"));
								// A value of "-1" is stored as "0" so the totals skip it; any
								// other value is kept as received.
								bean.setMoney(row.getString("money").equals("-1")?"0":row.getString("money"));
								bean.setPoint(row.getString("point").equals("-1")?"0":row.getString("point"));
								weizhangList.add(bean);
							}
							// Published and shown only after every row has parsed; a JSON error
							// mid-loop leaves the rows read so far in weizhangList but skips both
							// steps.
							AppModel.getInstance().noWeizhangbeanList = weizhangList;
							initSlidingMenu();

						} else {
							Helpers.errorAlert(WeizhangShowActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Helpers.errorAlert(WeizhangShowActivity.this, SDApplication.getAppContext().getString(R.string.error_text), request.getErrorStatusMessage());
				}
				// Reached after both the success and the error branch, so the dialog closes
				// however the response turned out.
				progressHUD.dismiss();
			}
		});

		request.executeRequest(this);
	}
	public String convert(String utfString){
		StringBuilder sb = new StringBuilder();
		int i = -1;
		int pos = 0;

		while((i=utfString.indexOf("\\u", pos)) != -1){
			sb.append(utfString.substring(pos, i));
			// True when the four characters after the backslash-u exist, index i+5 being the last
			// of them.
			if(i+5 < utfString.length()){
				pos = i+6;
				try {
					sb.append((char)Integer.parseInt(utfString.substring(i+2, i+6), 16));
				} catch (NumberFormatException e) {
					// not hex digits: keep the backslash-u as plain text
					sb.append("\\u");
					pos = i+2;
				}
			}else{
				// incomplete escape at the end: keep it as it is
				pos = i;
				break;
			}
		}
		sb.append(utfString.substring(pos));

		return sb.toString();
	}
}
