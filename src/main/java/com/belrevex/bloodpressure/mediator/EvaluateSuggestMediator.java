/*
 * Forwards the load and save of one report's evaluation and suggestion info for a user to the
 * EvaluateSuggestInfoDao it was built with. It adds no checks or caching of its own.
 */
package com.belrevex.bloodpressure.mediator;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfo;
import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfoDao;

public class EvaluateSuggestMediator
{
	private static final String TAG = "EvaluateSuggestMediator";

	private EvaluateSuggestInfoDao evaluateSuggestInfoDao = null;

	public EvaluateSuggestMediator(EvaluateSuggestInfoDao evaluateSuggestInfoDao)
	{
		this.evaluateSuggestInfoDao = evaluateSuggestInfoDao;
	}

	/**
	 * Returns whatever the DAO returns; MCException passes through unchanged.
	 */
	public EvaluateSuggestInfo getEvaluateSuggestInfo(String reportId, int userId) throws MCException
	{
		return evaluateSuggestInfoDao.getEvaluateSuggestInfo(reportId, userId);
	}
	
	public void saveEvaluateSuggestInfo(EvaluateSuggestInfo evaluateSuggestInfo, String reportId, int userId)
	{
		evaluateSuggestInfoDao.saveEvaluateSuggestInfo(evaluateSuggestInfo, reportId, userId);
	}

}
