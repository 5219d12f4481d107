/*
 * Shows the details of one ItemInfo chosen from a list passed in the starting Intent. onCreate
 * reads the list and the position. initView looks up every text view, and initData then fills them
 * from the selected record, so initView has to run first. The back row closes the screen, and
 * resume and pause report the page to MobclickAgent.
 */
package com.belrevex.bloodpressure.module.itemdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ItemDetailsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ItemDetailsActivity";
	private LinearLayout btnBack;
	private TextView titleName;
	private TextView itemName;
	private TextView itemNorm;
	private TextView value;
	private TextView unit;
	private TextView defineTag;
	public TextView define;
	private TextView result;

	private List<ItemInfo> itemList;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_item_details);
		Intent intent = getIntent();
		// Position into ITEMLIST; it defaults to 0 when absent.
		index = intent.getIntExtra("INDEX", 0);
		itemList = (List<ItemInfo>) intent.getSerializableExtra("ITEMLIST");
		initView();
		initData();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getString(R.string.measure_title));
		btnBack = (LinearLayout) findViewById(R.id.back_layout);
		btnBack.setOnClickListener(this);
		itemName = (TextView) findViewById(R.id.item_name);
		itemNorm = (TextView) findViewById(R.id.item_norm);
		value = (TextView) findViewById(R.id.value);
		unit = (TextView) findViewById(R.id.unit);
		defineTag = (TextView) findViewById(R.id.define_tag);
		define = (TextView) findViewById(R.id.define);
		result = (TextView) findViewById(R.id.result);
	
	}

	private void initData() {
		// The list and index are used as given, with no size check; a null entry leaves the views
		// as laid out.
		ItemInfo info = itemList.get(index);
		if (info != null) {
			itemName.setText(info.getItemName());
			// The norm_tag string is a format pattern that receives the record's range.
			itemNorm.setText(String.format(getString(R.string.norm_tag),
					info.getRationalRange()));
			// Concatenation turns the test value into a string before it is displayed.
			value.setText(info.getTestValue() + "");
			unit.setText(info.getUnit());
			defineTag.setText(info.getItemName());
			define.setText(info.getDefine());
			result.setText(info.getAnalyzeResult());
		
		}
	}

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
		MobclickAgent.onPageEnd( "ItemDetailsActivity" );
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart( "ItemDetailsActivity" );
		MobclickAgent.onResume(this);
	}

}
