/*
 * Plain bean for a user's alarm setting. isOpen is an int flag read through getIsOpen and written
 * through setOpen; cycle and time are stored exactly as given.
 */
package com.belrevex.bloodpressure.model.alarm;

public class Alarm {

	private int userId;
	private int alarmId;
	private int cycle;
	private int isOpen;
	private long time;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
