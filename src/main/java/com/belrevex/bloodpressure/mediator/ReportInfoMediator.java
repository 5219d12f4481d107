/*
 * Exposes a user's report info records, as the last record, a page, the full list, or one by
 * report id, plus a save. Every call goes straight to the ReportInfoDao given at construction,
 * with no filtering or caching here.
 */
package com.belrevex.bloodpressure.mediator;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.Page;
import com.belrevex.bloodpressure.model.report.ReportInfo;
import com.belrevex.bloodpressure.model.report.ReportInfoDao;

import java.util.List;

public class ReportInfoMediator
{
	private static final String TAG = "ReportInfoMediator";

	private ReportInfoDao reportInfoDao = null;

	public ReportInfoMediator(ReportInfoDao reportInfoDao)
	{
		this.reportInfoDao = reportInfoDao;
	}
	
	/**
	 * Returns whatever the DAO returns for the user's last report.
	 */
	public ReportInfo getReportListEnd(int userId) throws MCException
	{
		return reportInfoDao.getReportListEnd(userId);
	}

	public List<ReportInfo> getReportListPage(int userId, Page page) throws MCException
	{
		return reportInfoDao.getReportListPage(userId, page);
	}

	public List<ReportInfo> getReportList(int userId) throws MCException
	{
		return reportInfoDao.getReportList(userId);
	}
	
	public ReportInfo getReportInfoById(String reportId, int userId) throws MCException
	{
		return reportInfoDao.getReportInfoById(reportId, userId);
	}

	/**
	 * Unlike the getters, this declares no MCException.
	 */
	public void saveReportInfo(ReportInfo reportInfo, int userId)
	{
		reportInfoDao.saveReportInfo(reportInfo, userId);
	}

}
