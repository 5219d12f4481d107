/*
 * Shows one health-check report: the report either arrives whole in the launching intent or is
 * looked up by id through HealthReportMediator for the current user. onCreate reads the intent and
 * resolves the mediators, then calls initView, initData and onItemClickListener in that order,
 * because initData writes into the views and click handlers read the lists it fills. initData sets
 * the three module icons and a combined warning line, fills the evaluation and advice texts,
 * filters the report's items into showItemList, and binds a category grid and an item list. For
 * each shown item it sends an advice request through PhyExamManager, whose listener writes the
 * analysis text into that same ItemInfo object. Tapping a grid or list cell opens a detail screen
 * with the whole list and the tapped index, and tapping the result area expands or collapses the
 * evaluation text.
 */
package com.belrevex.bloodpressure.module.detectiondetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.quarivio.mpcare.manager.PhyExamManager;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.mediator.HealthReportMediator;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.belrevex.bloodpressure.model.model.ModelInfo;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.itemdetails.CategoryDetailsActivity;
import com.belrevex.bloodpressure.module.itemdetails.ItemDetailsActivity;
import com.belrevex.bloodpressure.ui.MyGridView;
import com.belrevex.bloodpressure.ui.MyListView;
import com.belrevex.bloodpressure.util.TextParser;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测中心结果详情页
 */
public class DetectionDetailsActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "DetectionDetailsActivity";

	/**
	 * Read from the "TAG" extra: "HistoryFragment" means the whole report arrives serialized,
	 * "MainActivity" means only its id arrives and initData looks the report up; any other value
	 * leaves both healthReport and reportId null.
	 */
	private String tag;
	private HealthReport healthReport; // 体检报告

	private HealthReportMediator healthReportMediator;
	private UserMediator userMediator;
	private String reportId;// 体检报告ID
	private User user = null;

	private LinearLayout btnBack; // 返回

	private MyGridView gridViewDetail; // 十大类指标
	private MyListView listViewDetail; // 查看分析详情

	private CategoryAdapter categoryAdapter; // gridview适配器
	private ReportItemAdapter reportItemAdapter; // listView适配器

	private ScrollView scrollview; // 整体布局
	private LinearLayout resultLayout;// 显示和隐藏Item
	private ImageView arrowDown; // 向下箭头标志
	private RelativeLayout btnHealthSuggest; // 健康评价
	private RelativeLayout btnHealthLifeSuggest; // 健康建议

	private TextView textHealthSuggestItem; // 健康评价内容
	private TextView textHealthLifeSuggestItem; // 健康建议内容
	private LinearLayout suggestLayout; // 结果评价
	private TextView suggest;
	private ImageView mbjlIcon;
	private TextView mbjlName;
	private ImageView xzgnIcon;
	private ImageView dmgnIcon;
	private LinearLayout categoryLayout;

	/**
	 * Only healthSuggestState is read, by onClick, to choose between opening and closing; both
	 * start as STATE_CLOSE in initView.
	 */
	private int healthSuggestState; // 健康评价显示模式
	private int healthLifeSuggestState; // 健康建议显示模式
	private final int STATE_OPEN = 1;
	private final int STATE_CLOSE = 0;

	private List<CategoryInfo> categoryList; // 分类信息
	private List<ItemInfo> itemList; // 结果指标
	private List<ModelInfo> modelList; // 模块信息
	/**
	 * Read by ReportItemAdapter and passed to ItemDetailsActivity, so list positions and the
	 * "INDEX" extra refer to the same entries.
	 */
	private List<ItemInfo> showItemList = new ArrayList<ItemInfo>(); // 显示的指标

	/**
	 * Holds the last non-empty advice text from whichever item response arrived most recently;
	 * each item also keeps its own copy.
	 */
	private String result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_datection_details);
		tag = getIntent().getStringExtra("TAG");
		if (tag.equals("HistoryFragment"))
			healthReport = (HealthReport) getIntent().getSerializableExtra(
					"HEALTHREPORT");
		else if (tag.equals("MainActivity"))
			reportId = getIntent().getStringExtra("reportId");
		userMediator = (UserMediator) MediatorManager.getInstance(this).get(
				"UserMediator");
		// The user is fetched here because initData needs its id to look the report up on the
		// "MainActivity" path.
		user = userMediator.getUser();
		healthReportMediator = (HealthReportMediator) MediatorManager
				.getInstance(this).get("HealthReportMediator");

		// initView must run first because initData sets adapters and text on the views it finds.
		initView();
		initData();
		onItemClickListener();
	}

	/**
	 * 初始化页面元素
	 */
	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.details_back_layout);

		mbjlIcon = (ImageView) findViewById(R.id.mbjl_icon);
		mbjlName = (TextView) findViewById(R.id.mbjl_name);
		xzgnIcon = (ImageView) findViewById(R.id.xzgn_icon);
		dmgnIcon = (ImageView) findViewById(R.id.dmgn_icon);
		suggest = (TextView) findViewById(R.id.suggest);
		arrowDown = (ImageView) findViewById(R.id.arrow_down);
		suggestLayout = (LinearLayout) findViewById(R.id.suggest_layout);
		resultLayout = (LinearLayout) findViewById(R.id.result);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		btnHealthSuggest = (RelativeLayout) findViewById(R.id.health_suggest_layout);

		btnHealthLifeSuggest = (RelativeLayout) findViewById(R.id.health_life_suggest_layout);

		textHealthSuggestItem = (TextView) findViewById(R.id.text_health_suggest_item);
		textHealthLifeSuggestItem = (TextView) findViewById(R.id.text_life_health_suggest_item);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 20);

		gridViewDetail = (MyGridView) findViewById(R.id.details_gridView);
		listViewDetail = (MyListView) findViewById(R.id.details_listView);

		btnBack.setOnClickListener(this);
		resultLayout.setOnClickListener(this);

		// Both sections start collapsed: the evaluation text is cut to six lines and the advice
		// block is hidden.
		healthSuggestState = STATE_CLOSE;
		healthLifeSuggestState = STATE_CLOSE;

		closeHealthSuggest();
		closeHealthLifeSuggest();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Only the id path queries the mediator; if the lookup throws, healthReport stays null and
		// the screen is left unfilled.
		if (tag.equals("MainActivity")) {
		// 根据健康报告ID查询本地相关的健康报告
		try {
			MCProgress.show(R.string.loading, this);
			healthReport = healthReportMediator.getHealthReport(reportId, user.getUserId());
		} catch (MCException e) {
			e.printStackTrace();
			MCProgress.dismiss();
		}}

		// With a null report nothing below runs, so no adapters are set and the grid and list stay
		// empty.
		if (healthReport != null) {
			modelList = healthReport.getModelList();
			categoryList = healthReport.getCategoryList();
			itemList = healthReport.getItemList();

			showModelItem();
			// Runs after showModelItem and removes entries from the report's own item list before
			// building showItemList, so the removed items never reach the list or the detail
			// screen.
			getShowItemList();

			// 设置健康评价等信息
			setTextHealthSuggest();
			setTextHealthLifeSuggest();

			// 加载体检报告分类和体检报告指标的数据
			categoryAdapter = new CategoryAdapter();
			gridViewDetail.setAdapter(categoryAdapter);
			reportItemAdapter = new ReportItemAdapter();
			listViewDetail.setAdapter(reportItemAdapter);
		}
		// Dismissed on every path, including the history path where no progress was shown and the
		// failed lookup, which has already dismissed once in its catch.
		MCProgress.dismiss();
	}

	/**
	 * Indexes 0, 1 and 2 of modelList map to the three module icons; level 0, 1 or 2 picks the
	 * excellent, well or bad drawable, and any other level leaves the icon unchanged. Every module
	 * with a nonzero level, including any beyond index 2, adds its content to the warning line,
	 * joined by a full-width comma. Example: levels [0, 2, 1] with contents A, B, C give the icons
	 * excellent, bad, well and the red text "B，C". An empty list, or one where every level is 0,
	 * shows the gray no-exception text instead.
	 */
	private void showModelItem() {
		StringBuffer content = new StringBuffer();
		if (modelList != null && modelList.size() > 0) {
			for (int i = 0; i < modelList.size(); i++) {
				switch (i) {
					case 0:
						if (modelList.get(i).getLevel() == 0) {
							mbjlIcon
									.setBackgroundResource(R.drawable.model_excellent);
						} else if (modelList.get(i).getLevel() == 1) {
							mbjlIcon
									.setBackgroundResource(R.drawable.model_well);
						} else if (modelList.get(i).getLevel() == 2) {
							mbjlIcon
									.setBackgroundResource(R.drawable.model_bad);
						}
						break;
					case 1:
						if (modelList.get(i).getLevel() == 0) {
							xzgnIcon
									.setBackgroundResource(R.drawable.model_excellent);
						} else if (modelList.get(i).getLevel() == 1) {
							xzgnIcon
									.setBackgroundResource(R.drawable.model_well);
						} else if (modelList.get(i).getLevel() == 2) {
							xzgnIcon
									.setBackgroundResource(R.drawable.model_bad);
						}
						break;
					case 2:
						if (modelList.get(i).getLevel() == 0) {
							dmgnIcon
									.setBackgroundResource(R.drawable.model_excellent);
						} else if (modelList.get(i).getLevel() == 1) {
							dmgnIcon
									.setBackgroundResource(R.drawable.model_well);
						} else if (modelList.get(i).getLevel() == 2) {
							dmgnIcon
									.setBackgroundResource(R.drawable.model_bad);
						}
						break;
				}
				// Always the first module's name, whatever i is, so it is set on each pass with
				// the same value.
				mbjlName.setText(modelList.get(0).getModelName());
				if (modelList.get(i).getLevel() != 0) {
					if (content.length() > 0)
						content.append("，");
					content.append(modelList.get(i).getContent());
				}
			}
		}
		if (content.length() > 0) {
			suggest.setText(content.toString());
			suggest.setTextColor(getResources().getColor(R.color.red_ec6844));
		} else {
			suggest.setText(getString(R.string.result_no_exception_all));
			suggest.setTextColor(getResources().getColor(R.color.gray_555555));
		}
	}

	/**
	 * 设置健康评价结果
	 */
	private void setTextHealthSuggest() {
		// Each full-width semicolon becomes a line break followed by a heart, so "a；b" is shown as
		// "❤ a" and "❤ b" on two lines. The size comes from the textsize16 dimension in pixels,
		// truncated to int. parse runs even when nothing was appended.
		TextParser textParser = new TextParser();
		if (healthReport != null
				&& healthReport.getEvaluateSuggestInfo() != null) {
			textParser.append(
					"❤ "
							+ healthReport.getEvaluateSuggestInfo()
									.getHealthEvaluate()
									.replace("；", "\n❤ "),
					(int) getApplicationContext().getResources().getDimension(
							R.dimen.textsize16), getResources().getColor(
							R.color.gray_555555));
		}
		textParser.parse(textHealthSuggestItem);
	}

	/**
	 * 设置健康建议内容
	 */
	private void setTextHealthLifeSuggest() {
		// The advice text is appended unchanged, with the same size and color as the evaluation
		// text.
		TextParser textParser = new TextParser();
		if (healthReport != null
				&& healthReport.getEvaluateSuggestInfo() != null) {
			textParser
					.append(healthReport.getEvaluateSuggestInfo()
							.getHealthSuggest(),
							(int) getApplicationContext().getResources()
									.getDimension(R.dimen.textsize16),
							getResources().getColor(R.color.gray_555555));
		}
		textParser.parse(textHealthLifeSuggestItem);
	}

	/**
	 * 设置GridView和ListView的点击事件
	 */
	private void onItemClickListener() {
		// The whole category list and the tapped position are passed, so CategoryDetailsActivity
		// gets the full list and the index of the tapped entry; the list is cast so the Bundle can
		// carry it.
		gridViewDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryInfo categoryInfo = (CategoryInfo) gridViewDetail
						.getItemAtPosition(position);
				MCLog.i(TAG, "___" + categoryInfo);

				// 打开对应的详细分类Activity
				Intent intent = new Intent(DetectionDetailsActivity.this,
						CategoryDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("INDEX", position);
				bundle.putSerializable("CATEGORYLIST",
						(Serializable) categoryList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Sends showItemList rather than itemList so the index matches the adapter position; items
		// carry whatever analysis text has arrived by the time of the tap.
		listViewDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemInfo itemInfo = (ItemInfo) listViewDetail
						.getItemAtPosition(position);
				MCLog.i(TAG, "___" + itemInfo);

				// 将对应的体检报告指标的内容传递下去，打开下一个Activity
				Intent intent = new Intent(DetectionDetailsActivity.this,
						ItemDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("INDEX", position);
				bundle.putSerializable("ITEMLIST",
						(Serializable) showItemList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 去除不显示的指标，生成显示的指标列表
	 */
	private void getShowItemList() {
		// Cleared first so a repeated call does not add every item twice.
		showItemList.clear();
		removeXmzsMlzs();
		// Items are added before their advice arrives; the response later updates the same object,
		// so the list and the detail screen see the text once it lands.
		for (ItemInfo item : itemList) {
			/** 获取及添加分析数据 **/
			addResult(item);
			showItemList.add(item);
		}
	}

	/**
	 * Drops every item whose name equals either of two string resources. The index steps back
	 * after each removal because the next element shifts into slot i. Example: [A, X, X, B] with X
	 * matching removes X at 1, the list becomes [A, X, B], i returns to 1 and the second X is
	 * removed too; without the step back it would be skipped.
	 */
	private void removeXmzsMlzs() {
		for (int i = 0; i < itemList.size(); i++) {
			if (getString(R.string.item_xmzs).equals(
					itemList.get(i).getItemName())
					|| getString(R.string.item_mlzs).equals(
							itemList.get(i).getItemName())) {
				itemList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Requests advice for one item from its abbreviation, its health level and the report's blood
	 * pressure; healthReport must be non-null here, which initData ensures before calling.
	 */
	private void addResult(final ItemInfo iInfo) {
		PhyExamManager.getInstance().getAdviceByItem(
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("itemtext JSON:", response);
						JSONObject jobj;
						try {
							jobj = new JSONObject(response);
							// A JSON null is returned by getString as the text "null", so that
							// value, an empty string and null are all ignored; malformed JSON or a
							// missing "data" key throws JSONException, which is logged and leaves
							// the item unchanged.
							String data = jobj.getString("data");
							if(null != data && !data.equals("") && !data.equals("null")){
								result = data;
								iInfo.setAnalyzeResult(result);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, null, iInfo.getAbbreviate(), iInfo.getHealthLevel(),
				healthReport.getReportInfo().getBloodPressure());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The result area toggles both sections together: opening expands the evaluation text and
		// shows the advice block, closing collapses and hides them.
		case R.id.result:
			if (healthSuggestState == STATE_CLOSE) {
				openHealthSuggest();
			} else {
				closeHealthSuggest();
			}
			break;
		case R.id.details_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Float保留两位小数
	 */
	private String floatTransform(float currentValue) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(currentValue);
	}

	/**
	 * 展开
	 */
	private void openHealthSuggest() {
		// Undoes what closeHealthSuggest sets up: the text may span several lines again, the
		// ellipsis is removed, the arrow points up and the advice block is shown.
		textHealthSuggestItem.setSingleLine(false);
		arrowDown.setImageResource(R.drawable.arrow_up); // 箭头向上
		textHealthSuggestItem.setEllipsize(null);
		healthSuggestState = STATE_OPEN;

		openHealthLifeSuggest();
	}

	/**
	 * 折叠
	 */
	private void closeHealthSuggest() {
		// Fixes the text at six lines, with any overflow ended by an ellipsis.
		textHealthSuggestItem.setLines(6);
		arrowDown.setImageResource(R.drawable.arrow_down); // 箭头向下
		textHealthSuggestItem.setEllipsize(TextUtils.TruncateAt.END);
		healthSuggestState = STATE_CLOSE;

		closeHealthLifeSuggest();
	}

	/**
	 * 展开
	 */
	private void openHealthLifeSuggest() {
		// The advice text is never truncated; this and closeHealthLifeSuggest only switch its
		// block between shown and gone.
		textHealthLifeSuggestItem.setSingleLine(false);
		textHealthLifeSuggestItem.setEllipsize(null);
		healthLifeSuggestState = STATE_OPEN;
		btnHealthLifeSuggest.setVisibility(View.VISIBLE);
	}

	/**
	 * 折叠
	 */
	private void closeHealthLifeSuggest() {
		// Removes the advice block from layout; healthLifeSuggestState is not changed here.
		btnHealthLifeSuggest.setVisibility(View.GONE);
	}

	/**
	 * 检测结果分类表格适配器
	 */
	public class CategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CategoryAdapter() {
			this.mInflater = LayoutInflater.from(DetectionDetailsActivity.this);
		}

		@Override
		public int getCount() {
			// Reads categoryList at call time, so the adapter is created only after initData has
			// assigned it.
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through the ViewHolder stored in the view's tag. Level 0 shows the good icon
		 * in blue, level 1 the ordinary icon in green, and any other value, including negatives,
		 * the bad icon in red.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_datection_detail_griditem, null);
				viewHolder.imageLeft = (ImageView) convertView
						.findViewById(R.id.grid_image_left);
				viewHolder.textViewCenter = (TextView) convertView
						.findViewById(R.id.grid_textView_center);
				viewHolder.textViewRigth = (TextView) convertView
						.findViewById(R.id.grid_textView_rigth);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CategoryInfo categoryInfo = categoryList.get(position);

			int level = categoryInfo.getLevel();
			if (level == 0) {
				viewHolder.imageLeft.setImageResource(R.drawable.result_good);
				viewHolder.textViewRigth.setTextColor(getResources().getColor(
						R.color.blue_4e99d3));
				viewHolder.textViewRigth.setText(getText(R.string.result_good));
			} else if (level == 1) {
				viewHolder.imageLeft
						.setImageResource(R.drawable.result_ordinary);
				viewHolder.textViewRigth.setTextColor(getResources().getColor(
						R.color.green_46be78));
				viewHolder.textViewRigth
						.setText(getText(R.string.result_ordinary));
			} else {
				viewHolder.imageLeft.setImageResource(R.drawable.result_bad);
				viewHolder.textViewRigth.setTextColor(getResources().getColor(
						R.color.red_ea542b));
				viewHolder.textViewRigth.setText(getText(R.string.result_bad));
			}
			viewHolder.textViewCenter.setText(categoryInfo.getName());
			return convertView;
		}

		public final class ViewHolder {
			public ImageView imageLeft;
			public TextView textViewCenter;
			public TextView textViewRigth;
		}
	}

	/**
	 * 体检报告指标表格适配器
	 */
	public class ReportItemAdapter extends BaseAdapter {
		/**
		 * Holds only the holder of the row being bound in the current getView call.
		 */
		private ViewHolder viewHolder = null;

		private LayoutInflater mInflater;

		public ReportItemAdapter() {
			this.mInflater = LayoutInflater
					.from(DetectionDetailsActivity.this);
		}

		@Override
		public int getCount() {
			return showItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return showItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_datection_detail_listitem, null);
				viewHolder.textViewItemName = (TextView) convertView
						.findViewById(R.id.list_textView_name);
				viewHolder.textViewUnit = (TextView) convertView
						.findViewById(R.id.list_textView_unit);
				viewHolder.textViewValue = (TextView) convertView
						.findViewById(R.id.list_textView_value);
				viewHolder.textViewReference = (TextView) convertView
						.findViewById(R.id.list_textView_reference);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ItemInfo itemInfo = showItemList.get(position);
			viewHolder.textViewItemName.setText(itemInfo.getItemName());
			// The unit is shown when the item name is non-null and non-empty; otherwise the unit
			// view is removed from layout.
			if (null != itemInfo.getItemName()	&& !"".equals(itemInfo.getItemName())) {
				viewHolder.textViewUnit.setText(itemInfo.getUnit());
				viewHolder.textViewUnit.setVisibility(View.VISIBLE);
			} else {
				viewHolder.textViewUnit.setVisibility(View.GONE);
			}
			float value = itemInfo.getTestValue();

			// Levels -1, 1, -2 and 2 give two decimals plus a low or high suffix, e.g. 5.6 at
			// level 1 becomes "5.60" followed by the high1 text; any other level shows the plain
			// float text "5.6".
			switch (itemInfo.getHealthLevel()) {
			case -1:
				viewHolder.textViewValue.setText(floatTransform(value)
						+ getString(R.string.item_abnormal_low1));
				break;
			case 1:
				viewHolder.textViewValue.setText(floatTransform(value)
						+ getString(R.string.item_abnormal_high1));
				break;
			case -2:
				viewHolder.textViewValue.setText(floatTransform(value)
						+ getString(R.string.item_abnormal_low2));
				break;
			case 2:
				viewHolder.textViewValue.setText(floatTransform(value)
						+ getString(R.string.item_abnormal_high2));
				break;
			default:
				viewHolder.textViewValue.setText(String.valueOf(value));
				break;
			}
			viewHolder.textViewReference.setText(itemInfo.getRationalRange());
			return convertView;
		}

		public final class ViewHolder {
			public TextView textViewItemName;
			public TextView textViewUnit;
			public TextView textViewValue;
			public TextView textViewReference;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end and pause here pair with the page start and resume in onResume, using TAG
		// as the page name, so visits to this screen are counted.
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
