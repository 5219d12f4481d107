/*
 * Shows a swipeable intro of three full-screen images with a row of dot indicators, then sends the
 * user to login or to the main screen when the button is pressed. onCreate builds one ImageView
 * per drawable and one dot per image, and the adapter hands those same image views to the
 * ViewPager. The page listener enables only the selected page's dot, shows the button on the last
 * page and hides it on the second-to-last. The button reads the stored "userId" to pick the next
 * screen and then finishes this activity.
 */
package com.belrevex.bloodpressure.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.belrevex.bloodpressure.util.BitmapUtil;
import com.belrevex.bloodpressure.util.MyAnimationsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends Activity implements View.OnClickListener{

	private static final String TAG = FirstGuideActivity.class.getSimpleName();
	private ViewPager buyingGuide;
	private LinearLayout indicatorView;
	private List<ImageView> imageViews; // 滑动的图片集合
	private ImageView[] indicatorViews; // 图片滑动指示器
	private Button btnRightnow;
	
	private int[] imageResId; // 图片ID
	/**
	 * Mirrors the last selected page position and is read only inside onPageSelected.
	 */
	private int currentPage;
	
	private UserMediator userMediator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_guide);
		
		// The mediator is looked up by its class's simple name and is used only when the button
		// routes a logged-in user.
		userMediator=(UserMediator) MediatorManager.getInstance(this)
				.get(UserMediator.class.getSimpleName());
		
		// Must run before the loops below, which add dots to indicatorView.
		initView();

		imageResId = new int[] { R.drawable.welcome_1,
				R.drawable.welcome_2, R.drawable.welcome_3};

		imageViews = new ArrayList<ImageView>();
		
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(BitmapUtil.readBitmap(this, imageResId[i]));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		}

		// One dot per image, so dot index i always matches page position i.
		indicatorViews = new ImageView[imageViews.size()];

		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(FirstGuideActivity.this);
			imageView.setImageResource(R.drawable.sel_guide_round);
			imageView.setPadding(5, 5, 5, 25);
			indicatorView.addView(imageView);
			// getChildAt(i) returns the dot just added only if the layout held no other children
			// beforehand.
			indicatorViews[i] = (ImageView) indicatorView.getChildAt(i);
		}

		// The listener fires only when the page changes, so the starting page 0 gets its enabled
		// dot here.
		indicatorViews[0].setEnabled(true);

		for (int i = 1; i < indicatorViews.length; i++) {
			indicatorViews[i].setEnabled(false);
		}

		buyingGuide.setAdapter(new GuidePageAdapter());
		buyingGuide.setOnPageChangeListener(new MyPageChangeListener());

	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		buyingGuide=(ViewPager) findViewById(R.id.buyingguide);
		indicatorView=(LinearLayout) findViewById(R.id.ll_buyingguide_indicator);
		btnRightnow=(Button) findViewById(R.id.btn_rightnow);
		btnRightnow.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A stored "userId" of -1 (the default when none is saved) or 0 counts as not logged in.
		case R.id.btn_rightnow:
			//判断用户是否已经登录
			if (MCSharePreference.getInt("userId", -1)==-1 || 
					MCSharePreference.getInt("userId", -1)==0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// The stored id loads the user, who becomes both the current and the default user
				// before MainActivity opens.
				User user=userMediator.getUser(MCSharePreference.getInt("userId", -1));
				userMediator.setUser(user);
				userMediator.setDefaultUserId(user.getUserId());
				
				startActivity(new Intent(this, MainActivity.class));
			}
			// Finishing in both branches keeps Back from returning to the intro.
			finish();
			break;
		default:
			break;
		}
	}

	// 指引页面数据适配器

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// imageResId and imageViews always have the same length, so this count matches the
			// views the adapter can return.
			return imageResId.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// 指引页面更改事件监听器

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			for (int i = 0; i < indicatorViews.length; i++) {
				if (i == position) {
					indicatorViews[i].setEnabled(true);
				} else {
					indicatorViews[i].setEnabled(false);
				}
			}
			
			// With three images, page 2 shows the button and page 1 hides it only if it is
			// visible; page 0 leaves it unchanged.
			if (currentPage==imageResId.length-1) {
				btnRightnow.startAnimation(MyAnimationsUtil.getVisibleAnimation(500));
				btnRightnow.setVisibility(View.VISIBLE);
				btnRightnow.setClickable(true);
			} else if (currentPage==imageResId.length-2){
				if (btnRightnow.getVisibility()==View.VISIBLE) {
					btnRightnow.startAnimation(MyAnimationsUtil.getINVisibleAnimation(500));
					btnRightnow.setVisibility(View.INVISIBLE);
					btnRightnow.setClickable(false);
				}
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page-tracking span that onResume opens, before the session pause call.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
