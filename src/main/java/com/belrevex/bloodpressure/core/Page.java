/*
 * Paging cursor: size defaults to 10, next() advances pageIndex and clear() resets it, while
 * pageCount is set from outside.
 */
package com.belrevex.bloodpressure.core;

/**
 * 分页信息：pageIndex从0开始，pageCount为总页数
 */
public class Page {

	public int pageIndex;
	public int pageSize;
	public int pageCount;

	public Page() {
		pageSize = 10;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void clear() {
		pageIndex = 0;
	}

	public boolean hasNext() {
		// With pageCount 3, indices 0 and 1 have a next page and index 2 does not.
		return pageIndex + 1 < pageCount;
	}

	public void next() {
		pageIndex++;
	}
}
