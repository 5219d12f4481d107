/*
 * Gives access to health reports in two ways. Local page, single-report and save calls go straight
 * to HealthReportDao. Upload and history calls go to HealthReportRest, and each first calls
 * userMediator.checkToken(). The UserMediator comes from the MediatorManager singleton when this
 * object is built.
 */
package com.belrevex.bloodpressure.mediator;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.Page;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.healthreport.HealthReportDao;
import com.belrevex.bloodpressure.model.healthreport.HealthReportRest;

import java.util.List;

public class HealthReportMediator
{
	private static final String TAG = "HealthReportMediator";

	private HealthReportDao healthReportDao = null;
	private HealthReportRest healthReportRest = null;
	private UserMediator userMediator;

	public HealthReportMediator(HealthReportDao healthReportDao, HealthReportRest healthReportRest)
	{
		this.healthReportDao = healthReportDao;
		this.healthReportRest = healthReportRest;
		// When MediatorManager.initMediator creates this object, this call goes back into get for
		// USER_MEDIATOR, creating and caching UserMediator first if needed.
		userMediator = (UserMediator) MediatorManager.getInstance(MainApplication.Instance().getApplicationContext()).get(MediatorManager.USER_MEDIATOR);
	}
	
	public List<HealthReport> getHealthReportPage(int userId, Page page) throws MCException
	{
		return healthReportDao.getHealthReportPage(userId, page);
	}

	public HealthReport getHealthReport(String reportId, int userId) throws MCException
	{
		return healthReportDao.getHealthReport(reportId, userId);
	}
	
	public void saveHealthReport(HealthReport healthReport, int userId)
	{
		healthReportDao.saveHealthReport(healthReport, userId);
	}
	
	/**
	 * checkToken runs before the network call; if it throws, the upload is not attempted.
	 */
	public String upload(String report) throws MCException
	{
		userMediator.checkToken();
		return healthReportRest.upload(report);
	}

	/**
	 * Like upload, this checks the token before asking the server for a page of history.
	 */
	public List<HealthReport> getHistory(Page page)throws MCException{
		userMediator.checkToken();
		return healthReportRest.getHistory(page);
	}

}
