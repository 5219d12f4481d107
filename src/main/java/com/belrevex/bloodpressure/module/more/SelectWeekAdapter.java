/*
 * Binds an array of weekday labels to rows that each have a checkbox, and keeps each row's checked
 * state in the boolean array passed in. The array is held by reference, so the caller's array and
 * getIsCheck see every change. The checkbox tag carries the row's position, which both listeners
 * read because recycled rows are reused for other positions.
 */
package com.belrevex.bloodpressure.module.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;

public class SelectWeekAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] weekList;
	private int layoutId;
	private Context mContext;
	private ViewHolder viewHolder = null;
	private boolean[] isCheck;
	
	/**
	 * weekList and isCheck must have the same length, since getCount uses weekList and every bound
	 * position indexes isCheck. Each label needs at least one character, because getView drops the
	 * last one with substring.
	 */
	public SelectWeekAdapter(Context context, String[] weekList, boolean[] isCheck, int layoutId) {
		this.mContext = context;
		this.weekList = weekList;
		this.isCheck = isCheck;
		this.layoutId = layoutId;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return this.weekList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public boolean[] getIsCheck() {
		return this.isCheck;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a row is inflated. They stay correct after recycling
		// because they read the position from the tag, not from the enclosing position.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(this.layoutId, parent, false);
			viewHolder.weekLayout = (RelativeLayout)convertView.findViewById(R.id.week_layout);
			viewHolder.weekTextView = (TextView)convertView.findViewById(R.id.week_textview);
			viewHolder.weekCheckBox = (CheckBox)convertView.findViewById(R.id.week_checkbox);
			viewHolder.weekCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The weekday this row is bound to now, not the one it was inflated for.
					int position = (Integer) buttonView.getTag();
					isCheck[position] = isChecked;
				}
			});
			viewHolder.weekLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.findViewById(R.id.week_checkbox).getTag();
					// A row click flips the stored value and rebinds every row through
					// notifyDataSetChanged, whose setChecked then shows the new state.
					isCheck[position] = !isCheck[position];
					notifyDataSetChanged();
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Both listeners read the weekday from this tag; set before setChecked, whose listener
		// call then writes this row's own weekday.
		viewHolder.weekCheckBox.setTag(position);
		// 去掉每项文字的最后一个字符后显示
		viewHolder.weekTextView.setText(this.weekList[position].substring(0, weekList[position].length()-1));
		viewHolder.weekCheckBox.setChecked(isCheck[position]);
		return convertView;
	}
	public class ViewHolder {
		RelativeLayout weekLayout;
		TextView weekTextView;
		CheckBox weekCheckBox;
	}

}
