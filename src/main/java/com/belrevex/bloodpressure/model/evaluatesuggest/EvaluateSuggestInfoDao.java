/*
 * Saves and reads the single EvaluateSuggestInfo attached to one report, keyed by report id and
 * user id.
 */
package com.belrevex.bloodpressure.model.evaluatesuggest;

public interface EvaluateSuggestInfoDao {
	public boolean saveEvaluateSuggestInfo(EvaluateSuggestInfo evaluateSuggestInfo, String reportId, int userId);
	public EvaluateSuggestInfo getEvaluateSuggestInfo(String reportId, int userId);
}
