/*
 * Serializable bean for one category entry of a health report, tied to its owner and report by
 * userId and reportId. It holds two separate identifiers, an int _id and a String id, which
 * nothing here keeps in step.
 */
package com.belrevex.bloodpressure.model.category;

import java.io.Serializable;

public class CategoryInfo implements Serializable {

	/**
	 * A fixed value means Java serialization does not derive one from the class shape; changing it
	 * makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson and serialization map _id and id by their own names, so renaming either changes the
	 * stored or received field.
	 */
	private int _id;
	private String id;
	private int userId;
	private String reportId;
	private String createDatetime;
	private String copywriter;
	private String define;
	private int level;
	private String name;
	private String contentWriter;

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

	public String getCopywriter() {
		return copywriter;
	}

	public void setCopywriter(String copywriter) {
		this.copywriter = copywriter;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentWriter() {
		return contentWriter;
	}

	public void setContentWriter(String contentWriter) {
		this.contentWriter = contentWriter;
	}
}
