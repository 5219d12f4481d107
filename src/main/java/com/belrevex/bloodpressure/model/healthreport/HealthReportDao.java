/*
 * Local storage of a user's health reports: save one, fetch one by report id, or read one page;
 * both reads may throw MCException.
 */
package com.belrevex.bloodpressure.model.healthreport;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.Page;

import java.util.List;

public interface HealthReportDao {

	public boolean saveHealthReport(HealthReport healthReport, int userId);

	public HealthReport getHealthReport(String reportId, int userId)
			throws MCException;

	public List<HealthReport> getHealthReportPage(int userId, Page page)
			throws MCException;
	
}
