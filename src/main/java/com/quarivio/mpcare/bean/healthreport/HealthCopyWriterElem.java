/*
 * Serializable pair of text fields for one evaluation and one suggestion, with no logic.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.io.Serializable;

public class HealthCopyWriterElem implements Serializable{
	public String healthEvaluate;
	public String healthSuggest;
}
