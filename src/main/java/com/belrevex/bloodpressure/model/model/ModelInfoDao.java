package com.belrevex.bloodpressure.model.model;

import java.util.List;

public interface ModelInfoDao {
	public boolean saveModelInfo(List<ModelInfo> modelInfo, String userId, int reportId);
	public List<ModelInfo> getModelInfo(String userId, int reportId);
}
