/*
 * Response bean extending BaseBean whose data field carries one HealthReportMain.
 */
package com.quarivio.mpcare.bean.result;

import com.quarivio.mpcare.bean.BaseBean;
import com.quarivio.mpcare.bean.healthreport.HealthReportMain;

public class HealthReportMainResult extends BaseBean {
	public HealthReportMain data;
}
