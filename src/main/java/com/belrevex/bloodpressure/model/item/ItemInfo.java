/*
 * Serializable bean for one measured item of a report. It holds the item's name, abbreviation,
 * definition, unit and reference range, the float test value, a health level and analysis text,
 * linked to a user and report by userId and reportId.
 */
package com.belrevex.bloodpressure.model.item;

import java.io.Serializable;

public class ItemInfo implements Serializable {

	/**
	 * Fixed so serialized items stay readable; changing it breaks previously stored data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * _id and itemId are separate ints, and nothing here ties one to the other.
	 */
	private int _id;
	private int userId;
	private String reportId;
	private String abbreviate;
	private String define;
	private int healthLevel;
	private int itemId;
	private String itemName;
	/**
	 * Kept as plain text, so this class performs no numeric comparison of testValue against it.
	 */
	private String rationalRange;
	private String unit;
	/**
	 * A float keeps about seven significant digits, enough for a reading like 120.35 but not for
	 * exact decimal arithmetic.
	 */
	private float testValue;
	private String analyzeResult;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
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

	public String getAbbreviate() {
		return abbreviate;
	}

	public void setAbbreviate(String abbreviate) {
		this.abbreviate = abbreviate;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public int getHealthLevel() {
		return healthLevel;
	}

	public void setHealthLevel(int healthLevel) {
		this.healthLevel = healthLevel;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getRationalRange() {
		return rationalRange;
	}

	public void setRationalRange(String rationalRange) {
		this.rationalRange = rationalRange;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getTestValue() {
		return testValue;
	}

	public void setTestValue(float testValue) {
		this.testValue = testValue;
	}

	public String getAnalyzeResult() {
		return analyzeResult;
	}

	public void setAnalyzeResult(String analyzeResult) {
		this.analyzeResult = analyzeResult;
	}
}
