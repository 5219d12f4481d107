/*
 * Supplies pages for a ViewPager, one per ItemInfo, each showing the same fields as the item
 * details screen. addItemList stores the list and triggers a refresh. instantiateItem inflates a
 * fresh page for a position, fills it, adds it to the container and returns the page view itself
 * as its key. isViewFromObject matches that key by identity, and destroyItem removes the page
 * again.
 */
package com.belrevex.bloodpressure.module.itemdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * 报告详情列表适配器
 *
 */
public class ItemPagerAdapter extends PagerAdapter {

	private Context context = null;
	private List<ItemInfo> itemList;
	private ViewHolder viewHolder = null;
	private LayoutInflater mInflater;

	public ItemPagerAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	// 将从其他页面获取好的数据加到adapter里
	public void addItemList(List<ItemInfo> itemList) {
		// A null or empty list keeps the previous one, and the refresh call still runs.
		if (itemList != null && itemList.size() > 0) {
			this.itemList = itemList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There are zero pages until a non-empty list has been stored.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		View convertView = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_item_pager, null);
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item);
			viewHolder.itemName = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.itemNorm = (TextView) convertView
					.findViewById(R.id.item_norm);
			viewHolder.value = (TextView) convertView.findViewById(R.id.value);
			viewHolder.unit = (TextView) convertView.findViewById(R.id.unit);
			viewHolder.defineTag = (TextView) convertView
					.findViewById(R.id.define_tag);
			viewHolder.define = (TextView) convertView.findViewById(R.id.define);
			viewHolder.result = (TextView) convertView.findViewById(R.id.result);
			convertView.setTag(viewHolder); // 将Holder存储到convertView中
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position comes from the pager and lies within getCount, so it indexes the stored
		// list directly.
		ItemInfo info = itemList.get(position);
		viewHolder.itemName.setText(info.getItemName());
		viewHolder.itemNorm.setText(String.format(
				context.getString(R.string.norm_tag), info.getRationalRange()));
		viewHolder.value.setText(info.getTestValue() + "");
		viewHolder.unit.setText(info.getUnit());
		viewHolder.defineTag.setText(info.getItemName());
		viewHolder.define.setText(info.getDefine());
		viewHolder.result.setText(info.getAnalyzeResult());

		// The page must be attached to the container here, because the pager only gets the
		// returned key back.
		viewGroup.addView(convertView);
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key returned by instantiateItem is the page view, so it can be cast and removed
		// directly.
		container.removeView((View) object);
	}

	/**
	 * 用它来代表列表中的各项组件
	 * 
	 */
	public final class ViewHolder {

		public LinearLayout itemLayout;
		public TextView itemName;
		public TextView itemNorm;
		public TextView value;
		public TextView unit;
		public TextView defineTag;
		public TextView define;
		public TextView result;
	}

}
