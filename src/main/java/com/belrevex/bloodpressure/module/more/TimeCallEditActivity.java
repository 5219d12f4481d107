/*
 * Adds one alarm: the user picks a time of day on two wheels and repeat days in a checklist, each
 * shown in a panel that its save handler hides. onClickCallTimeSave stores the time as
 * milliseconds since midnight, and onClickRepeatSave builds the cycle bitmask. onClickSave refuses
 * to store anything until both have run with a time and at least one day. It then adds and opens
 * the alarm through SettingMediator for the default user and closes the screen. The public
 * handlers take a View, and none of them is called within this class.
 */
package com.belrevex.bloodpressure.module.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.alarm.Alarm;
import com.belrevex.bloodpressure.module.component.wheel.WheelView;
import com.belrevex.bloodpressure.module.component.wheel.adapters.ArrayWheelAdapter;
import com.belrevex.bloodpressure.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCallEditActivity extends Activity {

	private static final String TAG = "TimeCallEditActivity";
	private final String[] week = { "周一、", "周二、", "周三、", "周四、", "周五、", "周六、", "周日、" };
	private ListView weekList;
	private RelativeLayout setTimeLayout;
	private RelativeLayout setRepeatLayout;
	private TextView timeCallTv;
	private TextView repeatView;

	private WheelView hourWheel;
	private WheelView minuteWheel;
	private String[] hourItems;
	private String[] minuteItems;
	/**
	 * Inside onClickCallTimeSave this briefly holds today's absolute timestamp so that
	 * setCallTimeTv can format it.
	 */
	long newcallTime;
	/**
	 * Cycle bitmask: bit 0 is always set and bit i+1 stands for week[i], so a value of 1 means no
	 * day has been chosen.
	 */
	private int repeat;
	private int currHourItem;
	private int currMinuteItem;
	/**
	 * Checklist state per weekday, Monday first. It starts all true, but repeat stays 1 until the
	 * repeat panel is saved.
	 */
	private boolean[] isChecked;
	private UserMediator userMediator;
	private SettingMediator settingMediator;
	private Alarm alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_call_edit);

		userMediator = (UserMediator) MediatorManager.getInstance(this).get(
				"UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(this)
				.get("SettingMediator");

		// initData must run first, because initView reads the item arrays, the starting wheel
		// positions and isChecked that it fills.
		initData();
		initView();

	}

	private void initData() {

		alarm = new Alarm();
		// -1 until a time is chosen; 00:00 is 0.
		newcallTime = -1;
		repeat = 1;

		hourItems = new String[24];
		// Each item's index equals its value, so a wheel's current item is the hour or minute
		// itself.
		for (int i = 0; i < 24; i++) {
			hourItems[i] = String.valueOf(i);
		}
		minuteItems = new String[60];
		for (int i = 0; i < 60; i++) {
			minuteItems[i] = String.valueOf(i);
		}
		String[] times = TimeUtil.formatDateByHM(new Date()).split(":");
		// The wheels open on the current hour and minute.
		currHourItem = Integer.valueOf(times[0]);
		currMinuteItem = Integer.valueOf(times[1]);
		isChecked = new boolean[7];
		for (int i = 0; i < 7; i++) {
			isChecked[i] = true;
		}
	}

	private void initView() {

		weekList = (ListView) findViewById(R.id.week_list);
		weekList.setAdapter(new SelectWeekAdapter(this, week, isChecked,
				R.layout.adapter_select_week));
		setListViewHeightBasedOnChildren(weekList);

		setTimeLayout = (RelativeLayout) findViewById(R.id.setTime);
		setRepeatLayout = (RelativeLayout) findViewById(R.id.setRepeat);
		timeCallTv = (TextView) findViewById(R.id.time_call_tv);
		repeatView = (TextView) findViewById(R.id.repeatView);

		hourWheel = (WheelView) findViewById(R.id.wheel_hour);
		hourWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, hourItems));
		hourWheel.setCurrentItem(currHourItem);

		minuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		minuteWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				minuteItems));
		minuteWheel.setCurrentItem(currMinuteItem);
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		SelectWeekAdapter listAdapter = (SelectWeekAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Each row is counted as 60dp, plus one pixel, plus the divider gaps. For example, 7 rows
		// at density 2 with a 1 px divider give 60*2*7+1 = 841, plus 6 = 847.
		int totalHeight = 0;
		if (listAdapter.getCount() > 0) {
			View view = listAdapter.getView(0, null, listView);
			view.measure(0, 0);
			totalHeight = (int) (60 * getResources().getDisplayMetrics().density * listAdapter
					.getCount()) + 1;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void performBack() {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		performBack();
	}

	public void onClickCallTimeSave(View v) {
		int currHour = hourWheel.getCurrentItem();
		int currMinute = minuteWheel.getCurrentItem();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, currHour);
		calendar.set(Calendar.MINUTE, currMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		newcallTime = calendar.getTimeInMillis();
		MCLog.i(TAG,
				alarm.getAlarmId()
						+ "   "
						+ new SimpleDateFormat("yyyy:MM:dd:HH:mm:SS")
								.format(newcallTime));
		setTimeLayout.setVisibility(View.INVISIBLE);
		// setCallTimeTv formats newcallTime as a date, so it must run while the field still holds
		// today's absolute timestamp.
		setCallTimeTv();
		// Converted to milliseconds since midnight, the form the adapter adds to local midnight;
		// 21:05 gives (21*60+5)*60*1000 = 75,900,000.
		newcallTime = (currHour * 60 + currMinute) * 60 * 1000;
	}

	public void onClickRepeatSave(View view) {
		isChecked = ((SelectWeekAdapter) weekList.getAdapter()).getIsCheck();
		StringBuilder sb = new StringBuilder();
		// Reset so that days unticked since the last save are dropped. Ticking Tuesday and Sunday
		// gives 1|4|256 = 261.
		repeat = 1;
		for (int i = 0; i < 7; i++) {
			if (isChecked[i]) {
				repeat |= (1 << (i + 1));
				sb.append(week[i]);
			}
		}
		// With nothing ticked, repeat stays 1 and onClickSave will refuse to store.
		if (sb.length() > 0) {
			repeatView.setText(sb.toString().substring(0, sb.length() - 1));
		} else {
			repeatView.setText("");
		}
		for (int i = 0; i < isChecked.length; i++) {
			MCLog.i(TAG, i + "=" + isChecked[i]);
		}
		setRepeatLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示闹铃时间（没有日期，只有时分）
	 * 
	 */
	public void setCallTimeTv() {

		String[] timeString = TimeUtil.formatDateByHM(new Date(newcallTime))
				.split(":");
		timeCallTv.setText(getResources().getString(
				R.string.setting_time_everyday)
				+ timeString[0] + ":" + timeString[1]);

	}

	public void onClickSave(View view) {

		// A value of -1 means no time has been saved. Choosing 00:00 yields 0.
		if (newcallTime == -1) {
			MCToast.show(R.string.select_call_time, this);
		} else if (repeat == 1) {
			MCToast.show(R.string.select_repeat_time, this);
		} else {
			alarm.setUserId(userMediator.getDefaultUserId());
			// A new id comes from the mediator for this user. The alarm is then stored as open and
			// opened with the same id, cycle and time-of-day value.
			alarm.setAlarmId(settingMediator.getNextAlarmId(userMediator
					.getDefaultUserId()));
			alarm.setCycle(repeat);
			alarm.setOpen(1);
			alarm.setTime(newcallTime);
			settingMediator.addAlarm(alarm);
			settingMediator.openAlarm(alarm.getAlarmId(), alarm.getCycle(),
					alarm.getTime());
			performBack();
		}
	}

	public void onClickComplete(View view) {
		performBack();
	}

	public void onClickCancel(View view) {
		// Hides both panels without touching saved values, so the wheels keep any unsaved
		// positions.
		setTimeLayout.setVisibility(View.INVISIBLE);
		setRepeatLayout.setVisibility(View.INVISIBLE);
	}

	public void onClickSetCallTime(View view) {
		setTimeLayout.setVisibility(View.VISIBLE);
	}

	public void onClickSetRepeat(View view) {
		setRepeatLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking, paired with onResume under the same TAG.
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
