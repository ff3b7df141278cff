package com.telnonix.widget;

/**
 * Pull-down refresh and end-of-list paging of RefreshListView and WaterfallListView.
 */
public interface OnRefreshActionListener {

	/** 下拉刷新 */
	public void onRefresh();

	/** 加载下一页 */
	public void onMore();

}
