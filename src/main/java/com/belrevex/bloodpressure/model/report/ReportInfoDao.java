/*
 * Local storage of a user's ReportInfo records: save one, list all or one page, fetch one by its
 * String id, and getReportListEnd returns a single record.
 */
package com.belrevex.bloodpressure.model.report;

import com.belrevex.bloodpressure.core.Page;

import java.util.List;

public interface ReportInfoDao {
	public boolean saveReportInfo(ReportInfo reportInfo,int userId);
	public List<ReportInfo> getReportList(int userId);
	public List<ReportInfo> getReportListPage(int userId, Page page);
	public ReportInfo getReportListEnd(int userId);
	public ReportInfo getReportInfoById(String id, int userId);
}
