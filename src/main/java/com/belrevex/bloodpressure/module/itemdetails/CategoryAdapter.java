/*
 * Binds a list of CategoryInfo records to list rows, one inflated row per entry. A caller hands in
 * the list and a highlighted position through addCategoryList. getView then fills each row with
 * the name, a status text chosen by the record's level, the definition and the writer text,
 * reusing row views through a ViewHolder stored as the view's tag. The row at the highlighted
 * position gets a scale animation each time it is bound, and every row reports itself disabled.
 */
package com.belrevex.bloodpressure.module.itemdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.category.CategoryInfo;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private static final String TAG = "CategoryAdapter";
	private Context context = null;
	private List<CategoryInfo> categoryList;
	/**
	 * Holds the holder of whichever row getView bound last; it is reassigned on every call, so it
	 * carries no state from one row to the next.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater mInflater;
	
	/**
	 * Position whose row is animated in getView; it is replaced on every addCategoryList call,
	 * even when the list itself is kept.
	 */
	private int index;

	/**
	 * Together with isEnabled, this marks every row as not enabled, so the list does not treat
	 * rows as clickable or selectable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public CategoryAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	// 将从其他页面获取好的数据加到adapter里
	public void addCategoryList(List<CategoryInfo> categoryList,int index) {
		this.index = index;
		// A null or empty list leaves the earlier list in place, but the refresh below still runs,
		// so a new index takes effect anyway.
		if (categoryList != null && categoryList.size() > 0) {
			this.categoryList = categoryList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until a non-empty list has been stored the adapter reports zero rows, so getView is
		// never asked for one.
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated and its child views are looked up once; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_category_item,
					null);
			viewHolder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.category_layout);
			viewHolder.categoryName = (TextView) convertView
					.findViewById(R.id.category_name);
			viewHolder.categoryNorm = (TextView) convertView.findViewById(R.id.category_norm);
			viewHolder.defineTag = (TextView) convertView.findViewById(R.id.define_tag);
			viewHolder.define  = (TextView) convertView.findViewById(R.id.define);
			viewHolder.result = (TextView) convertView.findViewById(R.id.result);
			convertView.setTag(viewHolder); // 将Holder存储到convertView中
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CategoryInfo ci = categoryList.get(position);
		viewHolder.categoryName.setText(ci.getName());
		// Levels 0, 1 and 2 each pick one of three status strings for the row.
		if(ci.getLevel() == 0){
			viewHolder.categoryNorm.setText(context.getString(R.string.hearth_normal));
		}else if(ci.getLevel() == 1){
			viewHolder.categoryNorm.setText(context.getString(R.string.hearth_sub));
		}else if(ci.getLevel() == 2){
			viewHolder.categoryNorm.setText(context.getString(R.string.hearth_bad));
		}
		viewHolder.defineTag.setText(ci.getName());
		viewHolder.define.setText(ci.getDefine());
		// Only non-empty writer text is set; otherwise the view is emptied, so a recycled row does
		// not keep the text of the category it showed before.
		if(ci.getContentWriter() != null && !ci.getContentWriter().equals("")){
			viewHolder.result.setText(ci.getContentWriter());
		} else {
			viewHolder.result.setText("");
		}
		
		// Only the row whose position equals index is animated; with index 3, binding row 3 starts
		// the scale while rows 0 to 2 stay still.
		if(index == position){
			scaleAnimRun(viewHolder.categoryLayout);
		}
		
		return convertView;
	}

	public void scaleAnimRun(View view) {
	       // Scales from 80% to full width and height around the view's centre, at pivot 0.5 of
	       // its own size, over 1200 ms.
	       ScaleAnimation animation = new ScaleAnimation(0.8f,1.0f,0.8f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	       animation.setDuration(1200);
	       view.startAnimation(animation);
	   }
	
	/**
	 * 用它来代表列表中的各项组件
	 *
	 */
	public final class ViewHolder{

		/**
		 * Layout that the highlight animation runs on.
		 */
		private LinearLayout categoryLayout;
		public TextView categoryName;
		public TextView categoryNorm;
		public TextView defineTag;
		public TextView define;
		public TextView result;
	}

}
