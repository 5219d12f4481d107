/*
 * Feeds a FragmentPagerAdapter with three pages (detection, history and more) built once in the
 * constructor and titled by the tab_1 to tab_3 strings.
 */
package com.belrevex.bloodpressure.module.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.module.history.HistoryFragment;
import com.belrevex.bloodpressure.module.more.MoreFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Resolved when the adapter is created, so MainApplication.Instance() must already be
	 * available; the array's length of 3 is the page count.
	 */
	private final String[] TITLES = {
			MainApplication.Instance().getResources().getString(R.string.tab_1),
			MainApplication.Instance().getResources().getString(R.string.tab_2),
			MainApplication.Instance().getResources().getString(R.string.tab_3)
	};
	
	private DetectionFragment detectionFragment;
	private HistoryFragment historyFragment;
	private MoreFragment moreFragment;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
		detectionFragment = new DetectionFragment();
		historyFragment = new HistoryFragment();
		moreFragment = new MoreFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0 to 2 return the same instances on every call; any other position gets a new
		// empty Fragment.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = detectionFragment;
			break;
		case 1:
			fragment = historyFragment;
			break;
		case 2:
			fragment = moreFragment;
			break;
		default:
			fragment = new Fragment();
			break;
		}
		return fragment;
	}
}
