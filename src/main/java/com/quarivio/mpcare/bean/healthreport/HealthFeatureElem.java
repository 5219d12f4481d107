/*
 * Serializable holder of text fields for one feature; the explicit serialVersionUID keeps the
 * serialized form compatible when the class changes.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.io.Serializable;

public class HealthFeatureElem implements Serializable{
	private static final long serialVersionUID = 8565410159442733586L;
	public String name;
	public String level;
	public String copywriter;
	public String define;
	public String contentWriter;

}
