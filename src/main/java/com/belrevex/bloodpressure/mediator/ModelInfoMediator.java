/*
 * Forwards the load and save of one report's model info list for a user to the ModelInfoDao it was
 * given. It has no logic of its own.
 */
package com.belrevex.bloodpressure.mediator;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.model.model.ModelInfo;
import com.belrevex.bloodpressure.model.model.ModelInfoDao;

import java.util.List;

public class ModelInfoMediator
{
	private static final String TAG = "ModelInfoMediator";

	private ModelInfoDao modelInfoDao = null;

	public ModelInfoMediator(ModelInfoDao modelInfoDao)
	{
		this.modelInfoDao = modelInfoDao;
	}

	/**
	 * MCException from the DAO reaches the caller unchanged.
	 */
	public List<ModelInfo> getModelInfo(String reportId,int userId) throws MCException
	{
		return modelInfoDao.getModelInfo(reportId,userId );
	}

	public void saveModelInfo(List<ModelInfo> modelInfoList, String reportId, int userId)
	{
		modelInfoDao.saveModelInfo(modelInfoList, reportId, userId);
	}

}
