/*
 * Saves and reads the ModelInfo list belonging to one report of one user.
 */
package com.belrevex.bloodpressure.model.model;

import java.util.List;

public interface ModelInfoDao {
	public boolean saveModelInfo(List<ModelInfo> modelInfo, String reportId, int userId);
	public List<ModelInfo> getModelInfo(String reportId, int userId);
}
