/*
 * Holds one report as a serializable record: a local key, a report id, the owning user, and
 * measurement values such as blood pressure, pulse and score. It has plain getters and setters and
 * a toString that prints every field. The numeric fields are boxed Integers, so each may be null
 * when unset and toString prints "null" for it. Dates are kept as strings, and nothing here parses
 * or checks them.
 */
package com.belrevex.bloodpressure.model.report;

import java.io.Serializable;

public class ReportInfo implements Serializable{
	/**
	 * An Integer key kept apart from the String id; ReportInfoDao looks reports up by the String
	 * id together with userId.
	 */
	private Integer _id;
	private String id;
	private Integer userId;
	private String bloodPressure;
	private String itemFeature;
	private Integer pulse;
	private Integer score;
	/**
	 * Stored as given; no date format is enforced here.
	 */
	private String createDatetime;
	private String measureDate;
	private String memberId;
	private Integer memberRate;
	
	@Override
	public String toString() {
		return "ReportInfo [_id=" + _id + ", id=" + id + ", userId=" + userId
				+ ", bloodPressure=" + bloodPressure + ", itemFeature="
				+ itemFeature + ", pulse=" + pulse + ", score=" + score
				+ ", createDatetime=" + createDatetime + ", measureDate="
				+ measureDate + ", memberId=" + memberId + ", memberRate="
				+ memberRate + "]";
	}
	public Integer get_id() {
		return _id;
	}
	public void set_id(Integer _id) {
		this._id = _id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getBloodPressure() {
		return bloodPressure;
	}
	public void setBloodPressure(String bloodPressure) {
		this.bloodPressure = bloodPressure;
	}
	public String getItemFeature() {
		return itemFeature;
	}
	public void setItemFeature(String itemFeature) {
		this.itemFeature = itemFeature;
	}
	public Integer getPulse() {
		return pulse;
	}
	public void setPulse(Integer pulse) {
		this.pulse = pulse;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public String getCreateDatetime() {
		return createDatetime;
	}
	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}
	public String getMeasureDate() {
		return measureDate;
	}
	public void setMeasureDate(String measureDate) {
		this.measureDate = measureDate;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public Integer getMemberRate() {
		return memberRate;
	}
	public void setMemberRate(Integer memberRate) {
		this.memberRate = memberRate;
	}

	
	
}
