/*
 * Tests the measurement reminder screens end to end under Robolectric. Each test starts with a
 * fresh backend and a logged-in user, then opens the reminder list. Reminders are added by
 * clicking through the edit screen's time and weekday pickers. Results are checked in three
 * places: the list rows, the alarms held by the shadow AlarmManager, and the reminder stored for
 * the logged-in user. Helpers share the list controller and alarm shadow built in setUp. Several
 * tests rebind a row view to another position to check that its clicks act on the reminder it now
 * shows.
 */
package com.belrevex.bloodpressure.module.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.module.component.wheel.WheelView;
import com.belrevex.bloodpressure.module.welcome.SplashActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

/** Measurement reminders, from the reminder list and the edit screen to the notification. */
@RunWith(RobolectricTestRunner.class)
public class TimeCallTest {

	private Context app;
	/**
	 * Owns the reminder list for the whole test; helpers pause and resume it around the edit
	 * screen so the list reloads after each save.
	 */
	private ActivityController<TimeCallActivity> list;
	/**
	 * Taken from the application's AlarmManager once the app exists, so every count below sees the
	 * alarms the app really set or cancelled.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		Backend backend = AppTestSupport.freshStart();
		AppTestSupport.logIn(backend, "13800000001", "secret123", "小明");
		app = MainApplication.Instance();
		// Must follow freshStart, which provides the MainApplication instance this lookup goes
		// through.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// setup() creates, starts and resumes the list, so its add button and rows are live before
		// any click.
		list = Robolectric.buildActivity(TimeCallActivity.class).setup();
	}

	/** Adds a reminder through the edit screen: time h:m, weekdays kept (0 = Monday), then Save. */
	private void addReminder(int hour, int minute, int... days) {
		list.get().findViewById(R.id.add_alarm_layout).performClick();
		// Pausing here lets the resume at the end of addReminder reload the list, which is how the
		// new row appears.
		list.pause();
		TimeCallEditActivity edit = AppTestSupport.launch(AppTestSupport.nextStarted(list.get()));
		edit.findViewById(R.id.time_call_row).performClick();
		((WheelView) edit.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) edit.findViewById(R.id.wheel_minute)).setCurrentItem(minute);
		edit.findViewById(R.id.time_call_ok).performClick();
		edit.findViewById(R.id.repeat_row).performClick();
		// Gives the week list time to lay out its seven children before getChildAt reads them.
		AppTestSupport.advance(10);
		ListView week = edit.findViewById(R.id.week_list);
		// every day starts ticked: untick the others
		for (int d = 0; d < 7; d++) {
			// The lambda below needs an effectively final copy of the loop index.
			final int day = d;
			// Unticks each day not asked for. For example, days 0 and 2 leave Monday and
			// Wednesday, so rows 1 and 3 to 6 are clicked.
			if (Arrays.stream(days).noneMatch(k -> k == day)) {
				week.getChildAt(d).findViewById(R.id.week_layout).performClick();
				AppTestSupport.advance(10);
			}
		}
		edit.findViewById(R.id.repeat_ok).performClick();
		edit.findViewById(R.id.save).performClick();
		// A finishing edit screen shows that the save passed validation;
		// savingNeedsTimeAndWeekdays covers the case where it does not.
		assertTrue(edit.isFinishing());
		list.resume();
		// Lets the reloaded list bind its rows before the caller reads them.
		AppTestSupport.advance(600);
	}

	private ListView rows() {
		return list.get().findViewById(R.id.alarm_list);
	}

	private View row(int position, int id) {
		return rows().getChildAt(position).findViewById(id);
	}

	private int scheduled() {
		return alarms.getScheduledAlarms().size();
	}

	private int storedIsOpen() {
		SettingMediator settings = (SettingMediator) MediatorManager.getInstance(app).get("SettingMediator");
		// Reads only the first stored reminder of the user whose id is in preferences (-1 if
		// none), so tests with two reminders see the earliest one added.
		return settings.getAllAlarm(MCSharePreference.getInt("userId", -1)).get(0).getIsOpen();
	}

	@Test
	public void addListsReminderAndSchedulesOneAlarmPerWeekday() {
		// Days 0 and 2 are Monday and Wednesday, so two alarms are expected, one for each weekday.
		addReminder(7, 30, 0, 2);
		assertEquals(1, rows().getAdapter().getCount());
		assertEquals("07:30 测量提醒", ((TextView) row(0, R.id.alarm_description)).getText().toString());
		assertEquals("周一、周三", ((TextView) row(0, R.id.alarm_description2)).getText().toString());
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// Sized 8 because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); index 0 stays
		// unused.
		boolean[] days = new boolean[8];
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, at.get(Calendar.MINUTE));
			// Each alarm's first trigger falls within the coming week and then repeats every 7
			// days, so one alarm covers one weekday.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
			assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
			assertEquals(7 * 24 * 3600 * 1000L, alarm.getIntervalMs());
			days[at.get(Calendar.DAY_OF_WEEK)] = true;
		}
		assertTrue(days[Calendar.MONDAY] && days[Calendar.WEDNESDAY]);
	}

	@Test
	public void switchingOneReminderCancelsAndReschedulesIt() {
		// Days 1 and 4 are Tuesday and Friday, giving two alarms that the row switch must cancel
		// and then restore together.
		addReminder(8, 0, 1, 4);
		row(0, R.id.alarm_switch).performClick();
		assertEquals(0, scheduled());
		// The switch persists its state as well: 0 when off, 1 when back on.
		assertEquals(0, storedIsOpen());
		row(0, R.id.alarm_switch).performClick();
		assertEquals(2, scheduled());
		assertEquals(1, storedIsOpen());
	}

	@Test
	public void deletingRemovesRowAndAlarms() {
		addReminder(9, 15, 5, 6);
		// Puts the list into the mode that shows each row's delete control.
		list.get().findViewById(R.id.next).performClick();
		AppTestSupport.advance(600);
		row(0, R.id.alarm_delete).performClick();
		AppTestSupport.advance(600);
		assertEquals(0, rows().getAdapter().getCount());
		assertEquals(0, scheduled());
		// Reloading from storage proves the deletion was saved, not only removed from the adapter.
		list.pause().resume();
		assertEquals(0, rows().getAdapter().getCount());
	}

	/** The hour each scheduled alarm fires at. */
	private int[] scheduledHours() {
		return alarms.getScheduledAlarms().stream().mapToInt(alarm -> {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			return at.get(Calendar.HOUR_OF_DAY);
		}).toArray();
	}

	/** The first row's view, bound again to the second reminder, as the list recycles a row. */
	private View recycledToSecondRow() {
		// Calls getView the way ListView does when it recycles: the first row's view is passed as
		// convertView for position 1.
		View recycled = rows().getAdapter().getView(1, rows().getChildAt(0), rows());
		assertEquals("08:00 测量提醒", ((TextView) recycled.findViewById(R.id.alarm_description)).getText().toString());
		return recycled;
	}

	@Test
	public void aRecycledRowSwitchesAndDeletesTheReminderItShows() {
		// Two reminders on different days and hours, so the hour of each scheduled alarm tells
		// which reminder it belongs to.
		addReminder(7, 0, 0);
		addReminder(8, 0, 1);
		recycledToSecondRow().findViewById(R.id.alarm_switch).performClick();
		// Only the 8:00 alarm is cancelled. storedIsOpen still reads 1 because it looks at the
		// first reminder, the 7:00 one the click must not touch.
		assertArrayEquals(new int[] { 7 }, scheduledHours());
		assertEquals(1, storedIsOpen());

		list.get().findViewById(R.id.next).performClick();
		AppTestSupport.advance(600);
		recycledToSecondRow().findViewById(R.id.alarm_delete).performClick();
		// The reload shows what storage kept: the 7:00 reminder and its alarm, with the 8:00 one
		// gone.
		list.pause().resume();
		AppTestSupport.advance(600);
		assertEquals(1, rows().getAdapter().getCount());
		assertEquals("07:00 测量提醒", ((TextView) row(0, R.id.alarm_description)).getText().toString());
		assertArrayEquals(new int[] { 7 }, scheduledHours());
	}

	@Test
	public void aRecycledWeekdayRowTicksItsOwnDay() {
		list.get().findViewById(R.id.add_alarm_layout).performClick();
		TimeCallEditActivity edit = AppTestSupport.launch(AppTestSupport.nextStarted(list.get()));
		edit.findViewById(R.id.repeat_row).performClick();
		AppTestSupport.advance(10);
		ListView week = edit.findViewById(R.id.week_list);
		// In this test every day is still ticked, so this leaves Tuesday to Sunday.
		week.getChildAt(0).findViewById(R.id.week_layout).performClick(); // Monday off
		AppTestSupport.advance(10);
		// Monday's row view shows Tuesday now, as the list recycles it
		View recycled = week.getAdapter().getView(1, week.getChildAt(0), week);
		edit.findViewById(R.id.repeat_ok).performClick();
		TextView days = edit.findViewById(R.id.repeatView);
		assertEquals("周二、周三、周四、周五、周六、周日", days.getText().toString());
		edit.findViewById(R.id.repeat_row).performClick();
		// Clicking the recycled view has to untick Tuesday, not tick Monday again; the second
		// assertion shows only Tuesday left the list.
		recycled.findViewById(R.id.week_layout).performClick(); // Tuesday off
		edit.findViewById(R.id.repeat_ok).performClick();
		assertEquals("周三、周四、周五、周六、周日", days.getText().toString());
	}

	@Test
	public void masterSwitchTurnsAllOffAndBack() {
		addReminder(7, 0, 0, 3);
		// The first alarm_switch in the activity's view tree, which the test treats as the switch
		// for all reminders. Turning it off also makes the add button unclickable.
		list.get().findViewById(R.id.alarm_switch).performClick();
		AppTestSupport.advance(600);
		assertEquals(0, scheduled());
		assertFalse(list.get().findViewById(R.id.add_alarm_layout).isClickable());
		// Reloading keeps everything off, so the master state is stored, not just shown.
		list.pause().resume();
		assertEquals(0, scheduled());
		list.get().findViewById(R.id.alarm_switch).performClick();
		AppTestSupport.advance(600);
		assertEquals(2, scheduled());
		assertTrue(list.get().findViewById(R.id.add_alarm_layout).isClickable());
	}

	@Test
	public void savingNeedsTimeAndWeekdays() {
		list.get().findViewById(R.id.add_alarm_layout).performClick();
		TimeCallEditActivity edit = AppTestSupport.launch(AppTestSupport.nextStarted(list.get()));
		// With nothing chosen, the time check comes first.
		edit.findViewById(R.id.save).performClick();
		assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.time_call_row).performClick();
		// Confirms the time wheel at its starting value. Weekdays still count as unset until the
		// repeat dialog is confirmed, so the second toast appears.
		edit.findViewById(R.id.time_call_ok).performClick();
		edit.findViewById(R.id.save).performClick();
		assertEquals("请选择重复日期", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, scheduled());
	}

	@Test
	public void firedReminderNotifiesAndOpensTheAppWithItsText() throws Exception {
		// Wednesday and Friday; only the first scheduled alarm is fired below.
		addReminder(6, 45, 2, 4);
		PendingIntent fired = alarms.getScheduledAlarms().get(0).operation;
		// app in the background: no toast, a notification
		fired.send();
		AppTestSupport.advance(10);
		assertEquals(0, ShadowToast.shownToastCount());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertEquals("该测量血压了", notification.tickerText.toString());
		// app in front: the toast as well
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, TimeCallActivity.class);
		// Reporting the reminder list as the top activity makes the same broadcast show a toast as
		// well.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(front));
		fired.send();
		AppTestSupport.advance(10);
		assertEquals("该测量血压了", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// opening the notification starts the app, which shows the reminder text
		MCSharePreference.put("isFirstLaunchApp", false);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		AppTestSupport.launch(open);
		// Polls until the started app has shown the reminder text as a toast.
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("该测量血压了"));
	}
}
