/*
 * Binds each Alarm in the list to a row that shows its time of day, its repeat days and an on/off
 * switch. getView inflates rows and wires the delete and switch listeners once per new row. It
 * tags the bound position on every call, so those listeners act on the row's current alarm.
 * Deleting or toggling goes through SettingMediator with the default user id from UserMediator,
 * and a delete also removes the alarm from the shared list and rebinds. Constructor flags choose
 * edit mode, whether the edit transition animates and which switch state rows show, and the delete
 * handler clears both animation flags.
 */
package com.belrevex.bloodpressure.module.more;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.alarm.Alarm;
import com.belrevex.bloodpressure.module.component.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * List adapter for saved alarms. isEditing selects edit mode, isAnimator replays the slide/fade
 * transition on rebind, and switchState with isSwitchAnimator drives the switch states.
 */
public class TimeCallAdapter extends BaseAdapter {

	private static final String TAG = "TimeCallAdapter";
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<Alarm> alarmList;
	private boolean isEditing;
	private int layoutID;
	private float x;
	private float maxX;
	/**
	 * Labels are indexed Monday first, and index i pairs with cycle bit i+1. Each label carries a
	 * trailing separator that callers trim from the last one.
	 */
	private final String[] week = { "周一、", "周二、", "周三、", "周四、", "周五、", "周六、", "周日、" };
	/**
	 * Reused across getView calls; it holds the holder of whichever row is being bound at the
	 * moment.
	 */
	private ViewHolder viewHolder = null;
	private boolean isAnimator = false;
	private boolean isSwitchAnimator = false;
	private UserMediator userMediator;
	private SettingMediator settingMediator;

	/**
	 * 下面是设置开关的
	 */
	// 无状态
	public static final int NONE = 0;
	// 由开到关状态
	public static final int OPEN_TO_CLOSE = 1;
	// 由关到开状态
	public static final int CLOSE_TO_OPEN = 2;
	/**
	 * Holds one of NONE, OPEN_TO_CLOSE or CLOSE_TO_OPEN, set in the constructor and never changed
	 * afterwards.
	 */
	private int switchState;

	public TimeCallAdapter(Context context, List<Alarm> alarmList,
			int layoutID, boolean isEditing, boolean isAnimator, int switchState,
			boolean isSwitchAnimator, OnClickDeleteListener onClickDeleteListener) {
		settingMediator = (SettingMediator) MediatorManager.getInstance(
				mContext).get("SettingMediator");
		userMediator = (UserMediator) MediatorManager.getInstance(mContext)
				.get("UserMediator");

		this.mContext = context;
		this.mActivity = (Activity) mContext;
		this.isEditing = isEditing;
		this.layoutID = layoutID;
		this.alarmList = alarmList;
		this.isAnimator = isAnimator;
		this.switchState = switchState;
		this.isSwitchAnimator = isSwitchAnimator;
		this.onClickDeleteListener = onClickDeleteListener;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list size alone sets the row count, so removing from alarmList and notifying is
		// enough to drop a row.
		return alarmList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(layoutID, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.alarmDescription = (TextView) convertView
					.findViewById(R.id.alarm_description);
			viewHolder.alarmDescription2 = (TextView) convertView
					.findViewById(R.id.alarm_description2);
			viewHolder.alarmDescriptionLayout = (LinearLayout) convertView
					.findViewById(R.id.alarm_description_layout);

			viewHolder.deleteAlarm = (ImageView) convertView
					.findViewById(R.id.alarm_delete);
			viewHolder.deleteAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position this row is bound to now; getView tags it on every bind.
					int position = (Integer) v.getTag();
					// The alarm is read before it is removed from the list: closeAlarm gets its id
					// and cycle, then the stored record is deleted for the default user.
					settingMediator.closeAlarm(alarmList.get(position)
							.getAlarmId(), alarmList.get(position).getCycle());
					settingMediator.deleteAlarm(userMediator
							.getDefaultUserId(), alarmList.get(position)
							.getAlarmId());
					alarmList.remove(position);
					// Cleared so the rebind triggered below shows every row in its end state
					// instead of replaying the slide, fade and switch animations.
					isAnimator = false;
					isSwitchAnimator = false;
					notifyDataSetChanged();

					// The listener is optional; when it is null the owner is not told about the
					// deletion.
					if (onClickDeleteListener != null) {
						onClickDeleteListener.refreshList();
					}
				}
			});
			viewHolder.alarmSwitch = (SwitchButton) convertView
					.findViewById(R.id.alarm_switch);
			// Set only here, at inflation; the OPEN_TO_CLOSE and CLOSE_TO_OPEN branches below
			// override clickability on each bind.
			viewHolder.alarmSwitch.setClickable(!isEditing);
			viewHolder.alarmSwitch.setSlidable(false);
			viewHolder.alarmSwitch
					.setOnChangeListener(new SwitchButton.OnChangeListener() {

						@Override
						public void onChange(SwitchButton sb,
								boolean isChecked) {
							// The position this row is bound to now; getView tags it on every bind.
							int position = (Integer) sb.getTag();
							// Saves the new open flag (1 on, 0 off) with the alarm's unchanged
							// cycle and time, then opens or closes the alarm through the mediator.
							if (isChecked) {
								settingMediator.updateAlarm(userMediator
										.getDefaultUserId(),
										alarmList.get(position).getAlarmId(),
										alarmList.get(position).getCycle(),
										alarmList.get(position).getTime(),
										1);
								settingMediator.openAlarm(alarmList.get(
										position).getAlarmId(), alarmList.get(
										position).getCycle(), alarmList.get(
										position).getTime());
							} else {
								settingMediator.updateAlarm(userMediator
										.getDefaultUserId(),
										alarmList.get(position).getAlarmId(),
										alarmList.get(position).getCycle(),
										alarmList.get(position).getTime(),
										0);
								settingMediator.closeAlarm(alarmList.get(
										position).getAlarmId(), alarmList.get(
										position).getCycle());
							}
						}

					});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Done outside the inflate branch so recycled rows are retagged; otherwise their listeners
		// would act on the position they were first bound to.
		viewHolder.deleteAlarm.setTag(position);
		viewHolder.alarmSwitch.setTag(position);
		// getTime() is milliseconds since midnight. It is added to today's local midnight to get a
		// date to format. For example, 27,000,000 ms gives 07:30.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time of day stays below 86,400,000 ms, which fits in an int, so the cast keeps it
		// intact.
		calendar.add(Calendar.MILLISECOND, (int) alarmList.get(position)
				.getTime());
		long time = calendar.getTimeInMillis();

		// Splitting on ':' puts the hour at index 3 and the minutes at index 4.
		String[] times = new SimpleDateFormat("yyyy:MM:dd:HH:mm:SS")
				.format(time).split(":");
		MCLog.i(TAG,
				new SimpleDateFormat("yyyy:MM:dd:HH:mm:SS").format(time));
		viewHolder.alarmDescription.setText(new StringBuilder().append(times[3])
				.append(":").append(times[4]).append(" ")
				.append(mContext.getString(R.string.setting_time_call))
				.toString());

		int repeat = alarmList.get(position).getCycle();

		StringBuilder sb = new StringBuilder();
		// Bit 0 is skipped and bits 1 to 7 stand for Monday to Sunday. A cycle of 11 (bits 0, 1
		// and 3) yields Monday and Wednesday.
		for (int i = 1; i <= 7; i++) {
			if ((repeat & (1 << i)) != 0) {
				sb.append(week[i - 1]);
			}
		}
		// The substring drops the last day's trailing separator; when no day bit is set, the text
		// is left as it was.
		if (sb.length() > 0) {
			viewHolder.alarmDescription2.setText(sb.toString().substring(0,
					sb.length() - 1));
		}

		// Starting point of the slide into edit mode.
		x = viewHolder.alarmDescription.getX();
		// 50dp in pixels
		maxX = 50 * mContext.getResources().getDisplayMetrics().density + 0.5f;

		// Edit mode slides the description layout from x to maxX (100.5 px at density 2) and fades
		// the delete icon in. Leaving edit mode slides it back to 0 and fades the icon out. The
		// icon stays visible in both modes and is clickable only while editing.
		if (isEditing) {
			viewHolder.deleteAlarm.setVisibility(View.VISIBLE);
			viewHolder.deleteAlarm.setClickable(true);

			if (isAnimator) {
				ObjectAnimator
						.ofFloat(viewHolder.alarmDescriptionLayout, "x", x,
								maxX).setDuration(300).start();

				ObjectAnimator
						.ofFloat(viewHolder.deleteAlarm, "alpha", 0.0f, 1.0f)
						.setDuration(500).start();
			}

		} else {
			viewHolder.deleteAlarm.setVisibility(View.VISIBLE);
			viewHolder.deleteAlarm.setClickable(false);
			if (isAnimator) {
				ObjectAnimator
						.ofFloat(viewHolder.deleteAlarm, "alpha", 1.0f, 0.0f)
						.setDuration(200).start();

				ObjectAnimator.ofFloat(viewHolder.alarmDescriptionLayout, "x",
						maxX, 0f).setDuration(300).start();
			}
		}
		MCLog.i(TAG, alarmList.get(position).getIsOpen() + "");

		// NONE shows each alarm's stored state and leaves clickability as it was set at inflation.
		if (switchState == NONE) {

			viewHolder.alarmSwitch
					.setChecked(alarmList.get(position).getIsOpen() == 1 ? true
							: false);

		} else if (switchState == OPEN_TO_CLOSE) {
			// Open alarms start checked and call runnning when animating, otherwise they are shown
			// off; text is greyed and the switch is locked.
			if (alarmList.get(position).getIsOpen() == 1) {
				if (isSwitchAnimator) {
					viewHolder.alarmSwitch.setChecked(true);
					viewHolder.alarmSwitch.runnning();
				} else {
					viewHolder.alarmSwitch.setChecked(false);
				}
			} else {
				viewHolder.alarmSwitch.setChecked(false);
			}
			viewHolder.alarmDescription.setTextColor(mContext.getResources()
					.getColor(R.color.gray_e6eaea));
			viewHolder.alarmDescription2.setTextColor(mContext.getResources()
					.getColor(R.color.gray_e6eaea));
			viewHolder.alarmSwitch.setClickable(false);

		} else if (switchState == CLOSE_TO_OPEN) {
			// Mirrors the branch above: open alarms start unchecked and call runnning when
			// animating, otherwise they are shown on. Text takes the darker grey and the switch
			// becomes clickable again.
			if (alarmList.get(position).getIsOpen() == 1) {
				if (isSwitchAnimator) {
					viewHolder.alarmSwitch.setChecked(false);
					viewHolder.alarmSwitch.runnning();
				} else {
					viewHolder.alarmSwitch.setChecked(true);
				}
			} else {
				viewHolder.alarmSwitch.setChecked(false);
			}
			viewHolder.alarmDescription.setTextColor(mContext.getResources()
					.getColor(R.color.gray_555555));
			viewHolder.alarmDescription2.setTextColor(mContext.getResources()
					.getColor(R.color.gray_555555));
			viewHolder.alarmSwitch.setClickable(true);
		}

		return convertView;
	}

	class ViewHolder {

		TextView alarmDescription;
		TextView alarmDescription2;
		ImageView deleteAlarm;
		LinearLayout alarmDescriptionLayout;
		SwitchButton alarmSwitch;

	}

	/**
	 * Called after a row is deleted, once the list has been rebound.
	 */
	private OnClickDeleteListener onClickDeleteListener = null;

	/**
	 * 提示刷新数据
	 * 
	 */
	public interface OnClickDeleteListener {
		void refreshList();

	}
}
