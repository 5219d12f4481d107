/*
 * Serializable detailed report that holds measurement text, a numeric score and rate, one
 * evaluation-and-suggestion object, and lists of models, items and categories. getSSY and getSZY
 * parse bloodPressure the same way as in HealthReportElem.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.io.Serializable;
import java.util.List;

public class HealthReportMain implements Serializable{
	public String content;
	public String id;
	public String memberId;
	public String waveShape;
	public String mark;
	public String sex;
	public String bloodPressure;
	public String pulse;
	public String createDate;
	public int memberRate;
	public String level;
	public float score;
	public String measureDate;
	
	public List<HealthModelElem> checkReportRefModelList;
	public HealthCopyWriterElem checkReportEvaluateSuggestRefWriter;
	public List<HealthDetailValueItem> checkReportRefItemList;
	public List<HealthFeatureElem> checkReportRefCategoryList;
		
	/**
	 * The cast truncates toward zero, so a second field of "-0.7" gives "0"; a parse or index
	 * failure still returns "" because s is assigned only after parsing succeeds.
	 */
	public String getSSY(){
		String s = "";
		if(bloodPressure != null && !"".equals(bloodPressure)){
			try{
				String[] str = bloodPressure.split(",");
				s = "" + (int)Float.parseFloat(str[1]);
			}catch(Exception e){
				return s;
			}
		}
		return s;
		
	}
	
	/**
	 * With no comma the whole string is parsed, so "85.2" gives "85" here while getSSY gives "".
	 */
	public String getSZY(){
		String s = "";
		if(bloodPressure != null && !"".equals(bloodPressure)){
			try{
				String[] str = bloodPressure.split(",");
				s = "" + (int)Float.parseFloat(str[0]);
			}catch(Exception e){
				return s;
			}
		}
		return s;
	}

}
