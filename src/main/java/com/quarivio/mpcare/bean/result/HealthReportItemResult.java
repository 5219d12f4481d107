/*
 * Response bean extending BaseBean whose data field carries a list of HealthDetailValueItem.
 */
package com.quarivio.mpcare.bean.result;

import com.quarivio.mpcare.bean.BaseBean;
import com.quarivio.mpcare.bean.healthreport.HealthDetailValueItem;

import java.util.List;

public class HealthReportItemResult extends BaseBean {
	public List<HealthDetailValueItem> data;
}
