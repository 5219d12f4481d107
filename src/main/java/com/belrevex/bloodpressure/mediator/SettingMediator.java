/*
 * Holds app settings and weekly reminders. A voice-tip switch lives in shared preferences, a
 * per-user alarm switch is keyed by the default user id, and alarm rows are kept through AlarmDao.
 * Each alarm's cycle is a bitmask whose bits 1 to 7 mark Monday to Sunday. openAlarm turns each
 * set bit into its own weekly repeating AlarmManager broadcast to AlarmReceiver with request code
 * id*10+day, and closeAlarm cancels those same codes. openAllAlarm and closeAllAlarm apply this to
 * every alarm of the default user whose isOpen is 1.
 */
package com.belrevex.bloodpressure.mediator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.model.alarm.Alarm;
import com.belrevex.bloodpressure.model.alarm.AlarmDao;
import com.belrevex.bloodpressure.module.more.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingMediator {
	private static final String TAG = "SettingMediator";
	private AlarmDao alarmDao;
	private UserMediator userMediator;
	private Context context;
	private AlarmManager am;

	/**
	 * The application context and its AlarmManager are kept for building and cancelling
	 * PendingIntents.
	 */
	public SettingMediator(AlarmDao alarmDao) {
		this.alarmDao = alarmDao;
		userMediator = (UserMediator) MediatorManager.getInstance(MainApplication.Instance().getApplicationContext()).get(MediatorManager.USER_MEDIATOR);
		context=MainApplication.Instance().getApplicationContext();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Voice tips are on until closeVoiceTip stores false.
	 */
	public boolean isVoiceTipOpen() {
		return MCSharePreference.getBoolean("voice_switch", true);
	}

	public void closeVoiceTip() {
		MCSharePreference.put("voice_switch", false);
	}

	public void openVoiceTip() {
		MCSharePreference.put("voice_switch", true);
	}

	public List<Alarm> getAllAlarm(int userId) {
		return alarmDao.getAllAlarm(userId);
	}
	
	public void addAlarm(Alarm alarm) {
		alarmDao.addAlarm(alarm);
	}

	public boolean deleteAlarm(int userId, int alarmId) {
		return alarmDao.deleteAlarm(userId, alarmId);
	}

	public boolean updateAlarm(int userId, int alarmId, int cycle, long time, int isOpen) {
		return alarmDao.updateAlarm(userId, alarmId, cycle, time, isOpen);
	}

	public int getNextAlarmId(int userId) {
		return alarmDao.getNextAlarmId(userId);
	}

	/**
	 * time is taken modulo one day and added to today's local midnight to give the trigger time.
	 * Example: on Wednesday (day 3) with bit 5 (Friday) set, the first firing is (5+7-3)%7 = 2
	 * days later. If today's bit is set and that time has already passed, the first firing moves 7
	 * days ahead.
	 */
	public void openAlarm(int id, int cycle, long time) {
		Calendar today = Calendar.getInstance();
		today.setTime(new Date(System.currentTimeMillis()));
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		today.add(Calendar.MILLISECOND,(int)( time % (24L * 60L * 60L * 1000)));
		int day = today.get(Calendar.DAY_OF_WEEK);
		// Turns Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7, matching the cycle bits.
		day--;
		if(day==0)day=7;

		// Bit 0 of cycle is never read; bits 1 to 7 each select one weekday.
		for (int i = 1; i <= 7; i++) {
			MCLog.i(TAG, "  " + (1 << i & cycle));
			if ((1 << i & cycle) != 0) {
				if(i==day&&System.currentTimeMillis()>today.getTimeInMillis())
				{
					// id*10+i gives each alarm and weekday pair its own request code, since i
					// stays below 10.
					createNotification(id*10+i, today.getTimeInMillis()+7*24*60*60*1000);
					MCLog.i(TAG, "i="+i+"    "+new SimpleDateFormat("yyyy:MM:dd:HH:mm:SS").format(today.getTimeInMillis()+7*24*60*60*1000));
				}
				else
				{
					createNotification(id*10+i, today.getTimeInMillis()+((i+7-day)%7)*24*60*60*1000);
					MCLog.i(TAG, "i="+i+"    "+new SimpleDateFormat("yyyy:MM:dd:HH:mm:SS").format(today.getTimeInMillis()+((i+7-day)%7)*24*60*60*1000));
				}
			}
		}
	}

	public void closeAlarm(int id, int cycle) {
		for (int i = 1; i <= 7; i++) {
			if ((1 << i & cycle) != 0)
				cancelNotification(id * 10 + i);
		}
	}

	/**
	 * FLAG_CANCEL_CURRENT replaces any pending broadcast with the same request code, so reopening
	 * an alarm does not double it; it then repeats every 7 days from when.
	 */
	public void createNotification(int id, long when) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("UserId", MainApplication.Instance().userId);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, when, 7 * 24 * 60 * 60 * 1000, pi);
	}

	/**
	 * Rebuilds a PendingIntent with the same target and request code as createNotification so that
	 * AlarmManager.cancel matches that schedule.
	 */
	public void cancelNotification(int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("UserId", MainApplication.Instance().userId);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}

	/**
	 * Stored per default user and off until setAlarmOpen is called.
	 */
	public boolean isAlarmOpen() {
		return MCSharePreference.getBoolean(userMediator.getDefaultUserId(), "alarm_switch", false);
	}

	public void setAlarmOpen() {
		MCSharePreference.put(userMediator.getDefaultUserId(), "alarm_switch", true);
	}

	public void setAlarmClose() {
		MCSharePreference.put(userMediator.getDefaultUserId(), "alarm_switch", false);
	}
	
	/**
	 * Only alarms with isOpen equal to 1 are scheduled; others are skipped.
	 */
	public void openAllAlarm()
	{
		List<Alarm> alarmList=getAllAlarm(userMediator.getDefaultUserId());
		for(Alarm alarm:alarmList)
		{
			if(alarm.getIsOpen()==1)
				openAlarm(alarm.getAlarmId(), alarm.getCycle(), alarm.getTime());
		}
	}
	
	/**
	 * Cancels only alarms marked open, the same set openAllAlarm schedules; the stored rows and
	 * isOpen flags stay unchanged.
	 */
	public void closeAllAlarm()
	{
		List<Alarm> alarmList=getAllAlarm(userMediator.getDefaultUserId());
		for(Alarm alarm:alarmList)
		{
			if(alarm.getIsOpen()==1)
				closeAlarm(alarm.getAlarmId(), alarm.getCycle());
		}
	}
}
