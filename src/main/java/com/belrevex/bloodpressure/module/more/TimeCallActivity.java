/*
 * Lists the default user's alarms with a master switch, an edit toggle and an add row. initView
 * runs on every onResume, so returning from TimeCallEditActivity rebuilds the list from
 * settingMediator.getAllAlarm. Each state change installs a new TimeCallAdapter instead of
 * updating the old one, and setListViewHeightBasedOnChildren then sizes the list to its rows. Edit
 * toggles stay locked by isMoving until mHandler receives ANIMATOR_ENDING 500 ms later, which
 * matches the fade of the add row.
 */
package com.belrevex.bloodpressure.module.more;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.module.component.SwitchButton;
import com.umeng.analytics.MobclickAgent;

public class TimeCallActivity extends Activity implements TimeCallAdapter.OnClickDeleteListener {

	protected static final String TAG = "TimeCallActivity";
	
	private LinearLayout addAlarmLayout;
	private final int ANIMATOR_ENDING = 1;
	private boolean isEditing;
	/**
	 * Static, so one value is shared by all instances; initView resets it to false on each resume.
	 */
	private static boolean isMoving;
	private SettingMediator settingMediator;
	private SwitchButton noAlarmSwitch;
	private TextView editView;
	private ListView alarmList;
	private UserMediator userMediator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_call);
		userMediator = (UserMediator) MediatorManager.getInstance(this).get(
				"UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(this)
				.get("SettingMediator");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		MobclickAgent.onPageStart("TimeCallActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TimeCallActivity"); 
		MobclickAgent.onPause(this);
	}
	
    private void initView() {
    	isEditing = false;
    	isMoving = false;
    	noAlarmSwitch = (SwitchButton)findViewById(R.id.alarm_switch);
    	noAlarmSwitch.setSlidable(false);
    	noAlarmSwitch.setChecked(settingMediator.isAlarmOpen());
    	// Attached after setChecked, so the stored state is applied without going through this
    	// listener. The listener uses addAlarmLayout and alarmList, which are assigned further
    	// down; it only runs on later user changes, when both are set.
    	noAlarmSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb,boolean state) {
				// Switching off calls setAlarmClose and openAllAlarm, fades the add row in and
				// makes it clickable; switching on does the opposite. Both paths rebuild the list
				// with the matching TimeCallAdapter direction.
				if(!state){
					settingMediator.setAlarmClose();
					settingMediator.openAllAlarm();
					addAlarmLayout.setClickable(true);
					ObjectAnimator.ofFloat(addAlarmLayout, "alpha", 0.0F,1.0F).setDuration(500).start();
					alarmList.setAdapter(
							new TimeCallAdapter(TimeCallActivity.this, 
									settingMediator.getAllAlarm(userMediator.getDefaultUserId()), 
									R.layout.adapter_time_call,
									isEditing, false, TimeCallAdapter.CLOSE_TO_OPEN, true, TimeCallActivity.this));
				} else {
					settingMediator.setAlarmOpen();
					settingMediator.closeAllAlarm();
					addAlarmLayout.setClickable(false);
					ObjectAnimator.ofFloat(addAlarmLayout, "alpha", 1.0F,0.0F).setDuration(500).start();
					alarmList.setAdapter(
							new TimeCallAdapter(TimeCallActivity.this, 
									settingMediator.getAllAlarm(userMediator.getDefaultUserId()), 
									R.layout.adapter_time_call,
									isEditing, false, TimeCallAdapter.OPEN_TO_CLOSE, true, TimeCallActivity.this));
				}
			}
		});
    	
    	addAlarmLayout = (LinearLayout)findViewById(R.id.add_alarm_layout);
    	// If alarms are open on entry, the add row is hidden at once with a zero-length fade and
    	// made unclickable.
    	if (settingMediator.isAlarmOpen()) {
    		addAlarmLayout.setClickable(false);
    		ObjectAnimator.ofFloat(addAlarmLayout, "alpha", 1.0F,0.0F).setDuration(0).start();
		}
    	
    	editView = (TextView)findViewById(R.id.next);
    	editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during the 500 ms window are ignored, so isEditing can't flip again
				// mid-animation.
				if (!isMoving) {
					isEditing = !isEditing;
					isMoving = true;
					// With the switch off, the add row fades out when editing starts and back in
					// when it ends. With the switch on, the row stays hidden and only the list is
					// rebuilt.
					if (!noAlarmSwitch.isChecked()) {
						alarmList.setAdapter(
								new TimeCallAdapter(TimeCallActivity.this, 
										settingMediator.getAllAlarm(userMediator.getDefaultUserId()), 
										R.layout.adapter_time_call,
										isEditing, true, isEditing?TimeCallAdapter.OPEN_TO_CLOSE:TimeCallAdapter.CLOSE_TO_OPEN, true, TimeCallActivity.this));
						if (isEditing) {
							addAlarmLayout.setClickable(false);
							ObjectAnimator.ofFloat(addAlarmLayout, "alpha", 1.0F,0.0F).setDuration(500).start();
						} else {
							addAlarmLayout.setClickable(true);
							ObjectAnimator.ofFloat(addAlarmLayout, "alpha", 0.0F,1.0F).setDuration(500).start();
						}
					} else {
						alarmList.setAdapter(
								new TimeCallAdapter(TimeCallActivity.this, 
										settingMediator.getAllAlarm(userMediator.getDefaultUserId()), 
										R.layout.adapter_time_call,
										isEditing, true, TimeCallAdapter.OPEN_TO_CLOSE, false, TimeCallActivity.this));
					}
					setListViewHeightBasedOnChildren(alarmList);
					// 动画结束后才允许再次切换
					Message msg = new Message();
					msg.what = ANIMATOR_ENDING;
					mHandler.sendMessageDelayed(msg, 500);
				}
			}
		});
    	
    	alarmList = (ListView)findViewById(R.id.alarm_list);
    	if (!settingMediator.isAlarmOpen()) {
    		alarmList.setAdapter(
    				new TimeCallAdapter(TimeCallActivity.this,
    					settingMediator.getAllAlarm(userMediator.getDefaultUserId()),
    					R.layout.adapter_time_call,
    					false, false, TimeCallAdapter.NONE, false, TimeCallActivity.this));
		} else {
			alarmList.setAdapter(
					new TimeCallAdapter(TimeCallActivity.this, 
							settingMediator.getAllAlarm(userMediator.getDefaultUserId()), 
							R.layout.adapter_time_call,
							false, false, TimeCallAdapter.OPEN_TO_CLOSE, false, TimeCallActivity.this));
		}
    	setListViewHeightBasedOnChildren(alarmList);
	}
    
    /**
     * Sizes the list so all rows show without scrolling, using a fixed 70dp per row plus one
     * pixel, then the dividers between rows. Example: density 2.0, three rows and a 1 px divider
     * give 70 × 2.0 × 3 + 1 = 421, plus 1 × 2 = 423 px. The adapter must be a TimeCallAdapter, or
     * the cast fails.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
		TimeCallAdapter listAdapter = (TimeCallAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		if (listAdapter.getCount() > 0) {
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			// 每项按 70dp 计算
			totalHeight = (int) (70 * this.getResources().getDisplayMetrics().density * listAdapter.getCount()) + 1;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// No rows, no dividers: the height is 0, not minus one divider.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(listAdapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
    
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case ANIMATOR_ENDING:
    			// Unlocks the edit toggle once the fade started in the click handler has had time
    			// to finish.
    			isMoving = false;
    			break;
    		}
    	}
    };

	public void onClickBack(View view) {
		this.finish();
	}
	
	/**
	 * No result is needed, because onResume runs initView again when this screen returns and
	 * rebuilds the list.
	 */
	public void onClickAddAlarm(View view) {
		Intent intent = new Intent(this, TimeCallEditActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Only re-measures the height; the adapter keeps its own rows.
	 */
	@Override
	public void refreshList() {
		setListViewHeightBasedOnChildren(alarmList);
	}
}
