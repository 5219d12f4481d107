/*
 * Serializable record of one report with every value held as a string; its two getters pull the
 * whole-number part out of one field of the comma-separated bloodPressure text.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.io.Serializable;

public class HealthReportElem implements Serializable{
	public String id;
	public String memberId;
	public String waveShape;
	public String mark;
	public String sex;
	public String bloodPressure;
	public String pulse;
	public String createDate;
	public String itemFeature;
	public String reportType;
	public String level;
	public String score;
	public String content;
	
	/**
	 * Returns the integer part of the second comma-separated field, so "80.6,120.9" gives "120";
	 * null, empty, single-field or non-numeric text gives "".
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
	 * Works like getSSY but reads the first field, so "80.6,120.9" gives "80".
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
