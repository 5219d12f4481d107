/*
 * Stores, reads, edits and numbers alarms in the t_alarm table, each scoped to one user. The
 * user's own alarm ids come from getNextAlarmId, which reads the highest id so far. Callers get
 * that id before addAlarm and pass the same pair of ids to deleteAlarm and updateAlarm. All work
 * goes through the db handle the class receives when it is built.
 */
package com.belrevex.bloodpressure.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.model.alarm.Alarm;
import com.belrevex.bloodpressure.model.alarm.AlarmDao;

import java.util.ArrayList;
import java.util.List;

public class AlarmDaoImpl extends DaoBase implements AlarmDao {

	/**
	 * Column names of t_alarm, used both to build queries and to read cursor columns by name.
	 */
	public static final String USER_ID = "userId";
	public static final String ALARM_ID = "alarmId";
	public static final String TIME = "time";
	public static final String IS_OPEN = "isOpen";
	public static final String CYCLE = "cycle";
	


	public AlarmDaoImpl(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public List<Alarm> getAllAlarm(int userId) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		Cursor c = null;
		try{
			// Selection with a bound argument returns every alarm row of the user in table order;
			// no match yields an empty list.
			c = db.query(DBHelper.T_ALARM, null, USER_ID + "=?", new String[]{ userId + ""}, null, null, null);
			while (c.moveToNext()) {
				Alarm alarm = cursor2alarm(c);
				alarms.add(alarm);
			}
			return alarms;
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}

	/**
	 * Copies the current cursor row into a new Alarm; the query must include all five columns or
	 * getColumnIndex gives -1.
	 */
	private Alarm cursor2alarm(Cursor c) {
		Alarm alarm = new Alarm();
		alarm.setUserId(c.getInt(c.getColumnIndex(USER_ID)));
		alarm.setAlarmId(c.getInt(c.getColumnIndex(ALARM_ID)));
		alarm.setCycle(c.getInt(c.getColumnIndex(CYCLE)));
		alarm.setOpen(c.getInt(c.getColumnIndex(IS_OPEN)));
		alarm.setTime(c.getLong(c.getColumnIndex(TIME)));
		return alarm;
	}

	@Override
	public boolean deleteAlarm(int userId, int alarmId) {
		// Matches both ids, so another user's alarm with the same alarmId is left alone; true only
		// when exactly one row went.
		int result = db.delete(DBHelper.T_ALARM, ALARM_ID + "=? and " + USER_ID + "=?", new String[]{ alarmId + "", userId + ""});
		return result == 1;
	}

	@Override
	public boolean addAlarm(Alarm alarm) {
		ContentValues cv = new ContentValues();
		cv.put(USER_ID, alarm.getUserId());
		cv.put(ALARM_ID, alarm.getAlarmId());
		cv.put(CYCLE, alarm.getCycle());
		cv.put(IS_OPEN, alarm.getIsOpen());
		cv.put(TIME, alarm.getTime());
		// insert returns -1 on failure instead of throwing, which is turned into false here.
		long id = db.insert(DBHelper.T_ALARM, null, cv);
		return id != -1L;
	}

	@Override
	public boolean updateAlarm(int userId, int alarmId, int cycle, long time,
			int isOpen) {
		// userId is not written, so the row stays with its user; alarmId is rewritten with the
		// same value it was matched on.
		ContentValues cv = new ContentValues();
		cv.put(ALARM_ID, alarmId);
		cv.put(CYCLE, cycle);
		cv.put(IS_OPEN, isOpen);
		cv.put(TIME, time);
		int result = db.update(DBHelper.T_ALARM, cv, ALARM_ID + "=? and " + USER_ID + "=?", new String[]{ alarmId + "", userId + ""});
		return result == 1;
	}

	@Override
	public int getNextAlarmId(int userId) {
		Cursor c = null;
		try{
			// Descending alarmId order puts the user's highest id first; ids 1, 2, 5 give 6.
			c = db.query(DBHelper.T_ALARM, null, USER_ID + "=?", new String[]{ userId + ""}, null, null, ALARM_ID + " DESC");
			if (c.moveToFirst()) {
				int alarmId = c.getInt(c.getColumnIndex(ALARM_ID));
				return ++alarmId;
			} else {
				// A user with no alarms starts numbering at 1.
				return 1;
			}
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
	}

}
