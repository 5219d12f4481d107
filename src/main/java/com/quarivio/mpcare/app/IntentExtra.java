/*
 * Shared string constants: three action names and a set of key names under which report JSON,
 * report and member IDs, member data and mode flags are passed. Fields in an interface are
 * implicitly public static final, so the explicit modifiers here change nothing.
 */
package com.quarivio.mpcare.app;

public interface IntentExtra {
	String ACTION_REPORT_RESULT = "com.quarivio.action.report.result";
	String ACTION_REPORT_FAIL_RESULT = "com.quarivio.action.report.fail.result";
	String ACTION_REPORT_ITEM_RESULT = "com.quarivio.action.report.itemresult";
	public static final String ERROR_JSON = "errorjson";
	public static final String REPORT_JSON = "reportjson";
	public static final int codeDayOfWeek=0x1001;  //每周循环键值
	public static final String isFromTestPage="IS_FROM_TEST_PAGE";
	public static final String isAverage="IS_AVERAGE_MODE";
	public static final String isAverageResult="IS_AVERAGE_RESULT";
	public static final String isDayOfWeek="IS_DAY_OF_WEEK";
	public static final String isPerfected="PERFERCT_INFO";
	public static final String reportBean="REPORT_BEAN";
	public static final String isAlarmTask="IS_ALARM_TESK";
	public static final String reportId="REPORT_ID";
	public static final String memberId="MEMBER_ID";
	public static final String REPORT_LIST_MONTH="ReportListMonth";
	public static final String REPORT_LIST_YEAR="ReportListYear";
	public static final String MEMBER_INFO="memberinfo";
	
	
}
