/*
 * Serializable bean holding one report's health evaluation and suggestion texts, linked to a user
 * and a report by userId and reportId. It carries both an int _id and a String id.
 */
package com.belrevex.bloodpressure.model.evaluatesuggest;

import java.io.Serializable;

public class EvaluateSuggestInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable; changing it breaks previously stored data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Independent of id; each is read and written under its own name.
	 */
	private int _id;
	private String id;
	private int userId;
	private String reportId;
	private String createDatetime;
	private String healthEvaluate;
	private String healthSuggest;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public String getHealthEvaluate() {
		return healthEvaluate;
	}

	public void setHealthEvaluate(String healthEvaluate) {
		this.healthEvaluate = healthEvaluate;
	}

	public String getHealthSuggest() {
		return healthSuggest;
	}

	public void setHealthSuggest(String healthSuggest) {
		this.healthSuggest = healthSuggest;
	}
}
