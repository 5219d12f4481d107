/*
 * One upgrade-note line of an app version. Equality and hash depend only on content, so duplicate
 * notes collapse in sets, and two items with null content count as equal.
 */
package com.belrevex.bloodpressure.model.setting;

import java.io.Serializable;

/**
 * 升级点描述（AppVersion.updateDescList 的一项）
 */
public class UpdateDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UpdateDesc)) {
			return false;
		}
		String other = ((UpdateDesc) o).content;
		// Null-safe comparison: two nulls are equal, and a null never equals a non-null.
		return content == null ? other == null : content.equals(other);
	}

	@Override
	public int hashCode() {
		return content == null ? 0 : content.hashCode();
	}
}
