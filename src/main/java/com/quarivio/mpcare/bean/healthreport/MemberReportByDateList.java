/*
 * Paging envelope: page number and size, ordering, totals, next and previous flags and pages, and
 * the result entries, as public fields only.
 */
package com.quarivio.mpcare.bean.healthreport;

import java.util.List;

public class MemberReportByDateList {
	public int pageNo;
	public int pageSize;
	public String order;
	public String orderBy;
	public int totalCount;
	public int totalPages;
	public boolean hasNext;
	public int nextPage;
	public boolean hasPre;
	public int prePage;
	public boolean orderBySetted;
	public boolean autoCount;
	public int first;
	
	public List<MemberReportByDateElem> result;

}
