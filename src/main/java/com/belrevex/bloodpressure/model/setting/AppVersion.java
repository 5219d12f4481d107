/*
 * Holds the metadata of one app release as a serializable bean: version name, device, update URL,
 * creation time, change notes, version code and a forced-update flag. Callers read and write it
 * through getters and setters, and add change notes one at a time through addUpdateDescList, which
 * skips a note already present.
 */
package com.belrevex.bloodpressure.model.setting;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App版本信息Model
 * 
 */
public class AppVersion implements Serializable {
	/**
	 * Fixed serialization ID; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	// 软件版本
	private String newVersion;
	// 适用设备
	private String facility;
	// 升级地址
	public String updateUrl;
	// 最后更新时间
	public String createTime;
	// 升级点描述信息List
	public List<UpdateDesc> updateDescList;
	
	private int versionCode;
	
	private int isForcedUpdating;
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getFacility() {
		return facility;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public List<UpdateDesc> getUpdateDescList() {
		return updateDescList;
	}

	public void setUpdateDescList(List<UpdateDesc> updateDescList) {
		this.updateDescList = updateDescList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * 增加升级文案描述，防止重复添加文案
	 * 
	 * @param updateDesc
	 */
	public void addUpdateDescList(UpdateDesc updateDesc) {
		// Copies the current list into a new set on each call, so each check costs time linear in
		// the list size; the list must be set first, because the HashSet constructor throws
		// NullPointerException on null.
		Set<UpdateDesc> updateDescSet = new HashSet<UpdateDesc>(this.getUpdateDescList());
		// Duplicates are judged by UpdateDesc's equals and hashCode, so adding a note equal to one
		// already in the list leaves the list unchanged.
		if (!updateDescSet.contains(updateDesc)) {
			updateDescSet.add(updateDesc);
			// Appends to the list object held in the field, so the list given to setUpdateDescList
			// must support add; a fixed-size or unmodifiable list throws
			// UnsupportedOperationException here.
			this.getUpdateDescList().add(updateDesc);
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getIsForcedUpdating() {
		return isForcedUpdating;
	}

	public void setIsForcedUpdating(int isForcedUpdating) {
		this.isForcedUpdating = isForcedUpdating;
	}
	
}
