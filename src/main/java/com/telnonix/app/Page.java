/*
 * Holds a page number, starting at 1, and a page size of 20; callers advance the number with
 * nextPage or set it back to 1 with reset.
 */
package com.telnonix.app;

public class Page {

	// 当前页码
	private int pageNo = 1;

	// 每页行数
	private int pageSize = 20;

	public int getPs() {
		return pageSize;
	}

	public void setPs(int ps) {
		this.pageSize = ps;
	}

	public int getPn() {
		return pageNo;
	}

	public void setPn(int pn) {
		this.pageNo = pn;
	}

	public void nextPage() {
		this.pageNo++;
	}

	public void reset() {
		this.pageNo = 1;
	}

}
