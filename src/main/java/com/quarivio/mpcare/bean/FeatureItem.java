/*
 * Serializable description of one graded feature, with four text fields, an integer grade and six
 * name constants. Getters return fields as stored, except the copywriter text, which gets a
 * fallback.
 */
package com.quarivio.mpcare.bean;

import java.io.Serializable;

public class FeatureItem implements Serializable {
	private String copywriter;
	private String define;
	private String write;
	private String name;
	private int grade;

	public static final String dmxy = "动脉血压";
	public static final String xshugn = "心舒功能";
	public static final String xsuogn = "心缩功能";
	public static final String gmgh = "冠脉供耗";
	public static final String xgtx = "血管弹性";
	public static final String xbgn = "心泵功能";

	public String getCopywriter() {
		// The literal text "null" and the empty string both yield the fallback, but a field that
		// is actually null is returned as null.
		return ("null".equals(copywriter) || "".equals(copywriter)) ? "暂无更多建议"
				: copywriter;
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

	public String getWrite() {
		return write;
	}

	public void setWrite(String write) {
		this.write = write;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setGrade(String grade) {
		// Any parse failure, including null, padded text or a decimal such as "3.5", sets grade to
		// 0, while "3" sets 3.
		try {
			this.grade = Integer.parseInt(grade);
		} catch (Exception e) {
			this.grade = 0;
		}
	}
}
