/*
 * One entry of a dated report list; createDate is a long here rather than a String.
 */
package com.quarivio.mpcare.bean.healthreport;

public class MemberReportByDateElem{
	public String report_type;
	public String mark;
	public String score;
	public String bloodPressure;
	public String pulse;
	public String waveShape;
	public String id;
	public long createDate;
	public String memberId;

}
