/*
 * Shows a list of CategoryInfo records passed in the starting Intent and scrolls to the one the
 * caller picked. onCreate reads the list and the chosen position. initView hands both to a
 * CategoryAdapter so that row animates, then posts a delayed task that scrolls the enclosing
 * ScrollView to that row. The back row finishes the screen, and resume and pause report the page
 * to MobclickAgent.
 */
package com.belrevex.bloodpressure.module.itemdetails;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.ui.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CategoryDetailsActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "CategoryDetailsActivity";
	private LinearLayout btnBack;
	private TextView titleName;
	private MyListView listView;
	private ScrollView scrollView;

	private List<CategoryInfo> categoryList;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_details);
		Intent intent = getIntent();
		// A missing INDEX falls back to 0, the first row, which also means no scroll offset in the
		// runnable below.
		index = intent.getIntExtra("INDEX", 0);
		categoryList = (List<CategoryInfo>) intent
				.getSerializableExtra("CATEGORYLIST");
		initView();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getString(R.string.pulse_title));
		btnBack = (LinearLayout) findViewById(R.id.back_layout);
		btnBack.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		btnBack.setOnClickListener(this);
		CategoryAdapter adapter = new CategoryAdapter(getApplicationContext());
		adapter.addCategoryList(categoryList, index);
		listView = (MyListView) findViewById(R.id.card_list);
		listView.setAdapter(adapter);
		Handler handler = new Handler();
		// Runs the scroll 200 ms later on this thread's message queue instead of inside onCreate.
		handler.postDelayed(runnable, 200);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// getDimension gives pixels as a float; the cast drops any fraction.
			int topHeight = (int) (getApplicationContext().getResources()
					.getDimension(R.dimen.category_top_height));
			int heightItem = (int) (getApplicationContext().getResources()
					.getDimension(R.dimen.category_height));
			// The offset is index times the row height plus the header height; for example, index
			// 3 with 100 px rows and a 50 px header scrolls to 350. Index 0 skips the header term
			// and scrolls to the top.
			if (index != 0) {
				scrollView.scrollTo(0, index * heightItem + topHeight);
			} else {
				scrollView.scrollTo(0, index * heightItem);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd( "CategoryDetailsActivity" );
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so that the two calls
		// pair up.
		MobclickAgent.onPageStart( "CategoryDetailsActivity" );
		MobclickAgent.onResume(this);
	}

}
