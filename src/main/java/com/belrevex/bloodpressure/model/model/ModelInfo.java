/*
 * Serializable bean for one model entry of a report. It holds a name and int modelId, content text
 * and a level, and a creation time kept as a String, with userId and reportId linking it to its
 * owner and report.
 */
package com.belrevex.bloodpressure.model.model;

import java.io.Serializable;

public class ModelInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable; changing it breaks earlier stored data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * _id, id and modelId are three independent identifiers that this class never reconciles.
	 */
	private int _id;
	private String id;
	private int userId;
	private String reportId;
	private String content;
	private int level;
	private String createDatetime;
	private int modelId;
	private String modelName;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
