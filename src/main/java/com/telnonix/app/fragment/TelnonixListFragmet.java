/*
 * Base list screen that pages records from a data service into a pull-to-refresh list.
 * onCreateView swaps the stock ListView for a RefreshListView layout and creates the adapter.
 * onViewCreated attaches the adapter and the data and bitmap services, calls the subclass's
 * config(), then makes the first request. Each request puts the current page into the shared
 * listParams. Its callbacks drive the progress bar, append rows and decide whether more pages
 * exist. onMore and onRefresh move the Page object before asking again, so page, adapter and
 * request parameters are shared state across all calls.
 */
package com.telnonix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnonix.R;
import com.telnonix.ants.Ants;
import com.telnonix.ants.IBitmap;
import com.telnonix.ants.IData;
import com.telnonix.ants.INetService;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.app.Page;
import com.telnonix.app.ProgressAble;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.widget.OnRefreshActionListener;
import com.telnonix.widget.RefreshListView;
import com.telnonix.widget.adapter.ItemAdapter;
import com.telnonix.widget.adapter.ItemView;

import java.util.List;

public abstract class TelnonixListFragmet extends ListFragment implements
		INetService.Damon, OnRefreshActionListener,AdapterView.OnItemClickListener {
	public static String TAG="TelnonixListFragmet";
	protected LinearLayout listContentView;//多table布局，例如左右布局
	protected RefreshListView listView = null;
	protected String listAction;// 列表数据请求url
	protected AntsParams listParams = new AntsParams();// 列表数据请求参数
	protected Page page = new Page();// 分页对象
	protected int total = 0;// 数据总数
	protected boolean isRefresh = false;// 是否刷新
	protected ItemAdapter<Record> listAdapter = null;// 列表适配器
	// 数据层接口
	protected IData iData = null;
	protected IBitmap iBitmap = null;

	/**
	 * Other entries a subclass put into listParams in config() stay and are sent with every page,
	 * because only the two paging keys are overwritten here.
	 */
	protected void listAsk() {
		listParams.put("pageNumber", page.getPn());
		listParams.put("pageSize", page.getPs());

		DataResponse<Record> dataResponse = new DataResponse<Record>() {
			@Override
			public void onSuccess(String action, Record t) {
				TelnonixListFragmet.this.onSuccess(t);
			}

			@Override
			public void onStart(String action) {
				TelnonixListFragmet.this.onAskStart();
			}

			@Override
			public void onFailure(String action, Throwable t) {
				TelnonixListFragmet.this.onFailure(t);
			}
		};
		// Once onRefresh has set isRefresh, requests go through refresh instead of get.
		if (isRefresh) {
			iData.refresh(listAction, listParams, dataResponse);
		} else {
			iData.get(listAction, listParams, dataResponse);
		}
	}

	public void onAskStart() {
		progress(false);
	}

	/**
	 * Passing true hides the progress bar and false shows it; nothing happens if the host activity
	 * does not implement ProgressAble or the fragment is detached.
	 */
	public void progress(boolean hide) {
		Activity activity = getActivity();
		if (activity instanceof ProgressAble) {
			ProgressAble progressAble = (ProgressAble) activity;
			progressAble.progressBar(hide);
		}
	}

	public void onFailure(Throwable t) {
		// String.valueOf keeps a null exception message from breaking the log call.
		Log.d(TAG,String.valueOf(t.getMessage()));
		progress(true);
		listView.completeRefreshing();
		// A page that failed is asked for again the next time the end of the list shows.
		if (page.getPn() > 1)
			page.setPn(page.getPn() - 1);
		listView.closeFooter();
	}

	/**
	 * Appends a page of rows and sets hasMore by comparing the adapter size with the server's
	 * total; for example a total of 45 loaded as 20, 20 and 5 reaches 45 and stops further onMore
	 * calls.
	 */
	public void onSuccess(Record t) {
		progress(true);
		listView.completeRefreshing();
		// A subclass can reshape the response in adapter(); returning null ends paging without
		// adding rows.
		t = adapter(t);
		if(t==null){
			listView.setHasMore(false);
			return;
		}
		List<Record> records = t.getRecordList("rows");
		if (records != null) {
			total = t.getInt("total");
			listAdapter.addDatas(records);
			// Only an exact match with total clears hasMore.
			if (listAdapter.getCount() == total) {
				listView.setHasMore(false);
			} else {
				listView.setHasMore(true);
			}
		} else {
			listView.setHasMore(false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// listAdapter must already exist here, which holds because onCreateView builds it earlier
		// in the fragment lifecycle.
		setListAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		iData = Ants.data(this);
		// 5 * 60 * 1000 = 300000 ms of cache for common requests.
		iData.configCommonCacheTime(5 * 60 * 1000);// 5分钟
		iBitmap = Ants.bitmap(this);
		// config() runs before the first request so the subclass can set listAction and listParams
		// first.
		config();
		listAsk();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		// 用自定义的列表布局替换默认的ListView
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int lvIndex = parent.indexOfChild(lv);
		// The custom layout is put back at the same child index with the old ListView's layout
		// params, so it takes the list's exact place.
		parent.removeViewAt(lvIndex);
		View view = inflater.inflate(R.layout.telnonix___list_page, null);
		listContentView = (LinearLayout) view.findViewById(R.id.telnonix___listcontent);
		listView = (RefreshListView) view.findViewById(R.id.listView1);
		// Giving the RefreshListView the android.R.id.list id lets ListFragment treat it as its
		// list view.
		listView.setId(android.R.id.list);
		listView.setOnRefreshActionListener(this);
		// Paging stays off until a successful response says more rows exist.
		listView.setHasMore(false);
		listAdapter = new ItemAdapter<Record>() {

			@Override
			public ItemView<Record> itemView() {
				return bronItemView();
			}
		};
		parent.addView(listContentView, lvIndex, lv.getLayoutParams());
		return layout;
	}

	protected Record adapter(Record data){//适配服务返回数据
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onMore() {
		// onFailure steps the page back if this request fails.
		page.nextPage();
		listAsk();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// The adapter is cleared before the request, so the list is empty until the new first page
		// arrives.
		page.reset();
		listAdapter.clear();
		listAsk();
	}

	/**
	 * 列表初始化后配置方法
	 */
	public abstract void config();

	/**
	 * 创建ItemView
	 */
	public abstract MapEntityView bronItemView();
}
