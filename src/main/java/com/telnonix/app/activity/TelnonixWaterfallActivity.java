/*
 * Paged loader shown in a multi-column waterfall view. listAsk sends the current page through
 * iData, and onSuccess appends the rows. onFailure moves the page back by one, and onMore and
 * onRefresh advance or restart paging. Responses are cached for five minutes, and progress is
 * shown in the action bar.
 */
package com.telnonix.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.telnonix.BurroDebug;
import com.telnonix.R;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.Page;
import com.telnonix.widget.OnRefreshActionListener;
import com.telnonix.widget.WaterfallListView;
import com.telnonix.widget.adapter.ItemAdapter;
import com.telnonix.widget.adapter.ItemView;
import com.telnonix.widget.waterfall.internal.PLA_AdapterView;

import java.util.List;

public abstract class TelnonixWaterfallActivity extends TelnonixHttpActivity
		implements OnRefreshActionListener,
		PLA_AdapterView.OnItemClickListener {

	public static String TAG = "TelnonixRefreshListActivity";

	protected WaterfallListView listView = null;

	protected String listAction;

	protected LinearLayout listContentView;

	protected AntsParams listParams = new AntsParams();

	protected Page page = new Page();

	protected int total = 0;

	/**
	 * Once onRefresh sets this, nothing here clears it, so later listAsk calls, including those
	 * from onMore, use iData.refresh instead of iData.get.
	 */
	protected boolean isRefresh = false;

	protected ItemAdapter<Record> listAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telnonix___waterfall__);
		listContentView = (LinearLayout) findViewById(R.id.telnonix___listcontent);
		listView = (WaterfallListView) findViewById(android.R.id.list);
		listView.setOnRefreshActionListener(this);
		listView.setOnItemClickListener(this);
		listView.setHasMore(false);
		listView.setAdapter(null);
		listView.setSelector(R.drawable.lightgray_4api8);
		// 5 分钟
		iData.configCommonCacheTime(300000);
		// config runs before the adapter exists and before the first request, so listAction and
		// listParams must be set there.
		config();
		listAdapter = new ItemAdapter<Record>() {
			@Override
			public ItemView<Record> itemView() {
				return bronItemView();
			}
		};
		listView.setAdapter(listAdapter);
		listAsk();
	}

	public abstract MapEntityView bronItemView();

	public abstract void config();

	protected void listAsk() {
		// Only the paging keys are rewritten on each call; params set in config are kept.
		listParams.put("pageNumber", page.getPn());
		listParams.put("pageSize", page.getPs());
		DataResponse<Record> dataResponse = new DataResponse<Record>() {
			@Override
			public void onFailure(String action, Throwable t) {
				TelnonixWaterfallActivity.this.onFailure(t);
			}

			@Override
			public void onStart(String action) {
				TelnonixWaterfallActivity.this.onStarted();
			}

			@Override
			public void onSuccess(String action, Record t) {
				TelnonixWaterfallActivity.this.onSuccess(t);
			}

		};
		if (isRefresh)
			iData.refresh(listAction, listParams, dataResponse);
		else
			iData.get(listAction, listParams, dataResponse);

	}
	
	/**
	 * Clears the rows and returns to page 1 without sending a request; a later listAsk then
	 * fetches page 1. isRefresh is left as it is.
	 */
	public void reset() {
		listAdapter.clear();
		page.reset();
	}

	public void onFailure(Throwable t) {
		if (BurroDebug.printDatas) {
			Log.d(TAG, t.getMessage());
			t.printStackTrace();
		}
		actionBar.progressBar(true);
		listView.completeRefreshing();
		// A page that failed is asked for again the next time the end of the list shows.
		if (page.getPn() > 1)
			page.setPn(page.getPn() - 1);
		listView.closeFooter();
	}

	public void onStarted() {
		actionBar.progressBar(false);
	}

	public void onSuccess(Record t) {
		actionBar.progressBar(true);
		listView.completeRefreshing();
		t = adapter(t);
		if (t == null) {
			listView.setHasMore(false);
			return;
		}
		// A null result from adapter, or a response without rows, ends paging.
		List<Record> list = t.getRecordList("rows");
		if (list != null) {
			total = t.getInt("total");
			listAdapter.addDatas(list);
			// Paging stops only when the row count equals total exactly. With total 45 and page
			// size 20, pages of 20, 20 and 5 make 45 and paging stops; any other count leaves it
			// open.
			if (listAdapter.getCount() == total)
				listView.setHasMore(false);
			else
				listView.setHasMore(true);
		} else {
			listView.setHasMore(false);
		}
	}

	protected Record adapter(Record t) {
		return t;
	}

	@Override
	public void onMore() {
		page.nextPage();
		listAsk();
	}

	@Override
	public void onRefresh() {
		// Clearing first means a failed refresh leaves the list empty.
		listAdapter.clear();
		isRefresh = true;
		page.reset();
		listAsk();
	}

}
