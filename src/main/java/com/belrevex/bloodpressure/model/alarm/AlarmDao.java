/*
 * Storage operations for one user's alarms, addressed by user id plus alarm id when updating or
 * deleting.
 */
package com.belrevex.bloodpressure.model.alarm;

import java.util.List;

public interface AlarmDao {

	public boolean addAlarm(Alarm alarm);

	public List<Alarm> getAllAlarm(int userId);

	public boolean updateAlarm(int userId, int alarmId, int cycle, long time,
			int isOpen);

	public boolean deleteAlarm(int userId, int alarmId);

	public int getNextAlarmId(int userId);
}
