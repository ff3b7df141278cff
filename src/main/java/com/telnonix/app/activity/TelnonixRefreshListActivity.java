/*
 * Loads a list screen page by page over iData, caches responses for five minutes, and shows
 * progress in the action bar. listAsk writes the current page into listParams and sends the
 * response to onStarted, onSuccess or onFailure. onMore advances the page, and onRefresh clears
 * the rows and starts again from page 1 in refresh mode. Subclasses can filter a whole response
 * through adapter and each page of rows through preDatas.
 */
package com.telnonix.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telnonix.BurroDebug;
import com.telnonix.R;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.Page;
import com.telnonix.widget.OnRefreshActionListener;
import com.telnonix.widget.RefreshListView;
import com.telnonix.widget.adapter.ItemAdapter;
import com.telnonix.widget.adapter.ItemView;

import java.util.List;

/**
 * Paged list screen. config() sets listAction and listParams, and bronItemView supplies rows.
 * Pages are requested through iData and appended until the pages asked for cover total.
 */
public abstract class TelnonixRefreshListActivity extends TelnonixHttpActivity
		implements OnRefreshActionListener, AdapterView.OnItemClickListener {

	public static String TAG = "TelnonixRefreshListActivity";

	protected RefreshListView listView = null;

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
		setContentView(R.layout.telnonix___list_page);
		listContentView = (LinearLayout) findViewById(R.id.telnonix___listcontent);
		listView = (RefreshListView) findViewById(R.id.listView1);
		listView.setOnRefreshActionListener(this);
		listView.setOnItemClickListener(this);
		listView.setHasMore(false);
		listView.setAdapter(null);
		// 5 分钟
		iData.configCommonCacheTime(300000);
		// config runs before the adapter is built and before the first request, so listAction and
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
		// Only the paging keys are overwritten on each call; other params set in config persist.
		listParams.put("pageNumber", page.getPn());
		listParams.put("pageSize", page.getPs());
		DataResponse<Record> dataResponse = new DataResponse<Record>() {
			@Override
			public void onFailure(String action, Throwable t) {
				TelnonixRefreshListActivity.this.onFailure(t);
			}

			@Override
			public void onStart(String action) {
				TelnonixRefreshListActivity.this.onStarted();
			}

			@Override
			public void onSuccess(String action, Record t) {
				TelnonixRefreshListActivity.this.onSuccess(t);
			}

		};
		if (isRefresh)
			iData.refresh(listAction, listParams, dataResponse);
		else
			iData.get(listAction, listParams, dataResponse);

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
		// A null from adapter ends paging without adding any rows.
		if (t == null) {
			listView.setHasMore(false);
			return;
		}
		// Rows come from the rows list and the count from total. A response without rows also
		// stops paging.
		List<Record> list = t.getRecordList("rows");
		if (list != null) {
			total = t.getInt("total");
			listAdapter.addDatas(preDatas(list));
			// Paging continues until the pages asked for cover total, whatever preDatas kept.
			// With total 45 and page size 20, pages of 20, 20 and 5 load, then it stops.
			if (page.getPn() * page.getPs() >= total)
				listView.setHasMore(false);
			else
				listView.setHasMore(true);
		} else {
			listView.setHasMore(false);
		}
	}

	/**
	 * Hook to filter or reorder each page before it is shown. By default it returns the page
	 * unchanged.
	 */
	protected List<Record> preDatas(List<Record> datas) {
		return datas;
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
		// Rows are cleared before the request is sent, so the list stays empty if the refresh
		// fails.
		listAdapter.clear();
		isRefresh = true;
		page.reset();
		listAsk();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
