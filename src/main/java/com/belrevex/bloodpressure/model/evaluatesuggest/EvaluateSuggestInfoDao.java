package com.belrevex.bloodpressure.model.evaluatesuggest;

public interface EvaluateSuggestInfoDao {
	public boolean saveEvaluateSuggestInfo(EvaluateSuggestInfo evaluateSuggestInfo, String userId, int reportId);
	public EvaluateSuggestInfo getEvaluateSuggestInfo(String userId, int reportId);
}
