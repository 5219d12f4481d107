/*
 * Remote side of health reports: upload sends a JSON string and returns the server's string reply;
 * getHistory fetches one page.
 */
package com.belrevex.bloodpressure.model.healthreport;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.Page;

import java.util.List;

public interface HealthReportRest {
	public String upload(String json) throws MCException;
	
	public List<HealthReport> getHistory(Page page) throws MCException;
}
