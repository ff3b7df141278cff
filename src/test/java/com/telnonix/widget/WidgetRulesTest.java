/*
 * Robolectric tests of the widget layer, covering ItemAdapter row reuse and paging against a
 * StubServer and the retry of a failed page in the three paged list bases. They also cover
 * RefreshListView pull distance and pinned section headers, the pager titles, WaterfallListView
 * refresh, more and click, the list dialog and the action bar's right text button. Small
 * subclasses fill in the hooks each base needs. config sets listAction, and bronItemView returns a
 * Name row. The subclasses also expose counters or the adapter so tests can look inside.
 */
package com.telnonix.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.R;
import com.telnonix.ants.Ants;
import com.telnonix.ants.INetService;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixActionBarActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.activity.TelnonixRefreshListActivity;
import com.telnonix.app.activity.TelnonixWaterfallActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.fragment.TelnonixListFragmet;
import com.telnonix.stub.StubServer;
import com.telnonix.stub.host.AppHost;
import com.telnonix.widget.adapter.ItemAdapter;
import com.telnonix.widget.adapter.ItemView;
import com.telnonix.widget.adapter.PinnedAdapter;
import com.telnonix.widget.waterfall.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.telnonix.app.FrameworkPartsTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	/** The three paged lists, as a caller subclasses them, on the product list. */
	interface Paged extends OnRefreshActionListener {
		void to(String action);

		int rows();
	}

	/**
	 * A row over simple_list_item_1 whose text1 is annotated with the record field name; its
	 * clicks do nothing.
	 */
	static class Name extends MapEntityView {
		@Gum(resId = android.R.id.text1, jsonField = "name")
		TextView name;

		Name(Context context, INetService.Damon damon) {
			super(context, android.R.layout.simple_list_item_1, damon);
		}

		public void onClick(View v) {
		}
	}

	/**
	 * made counts bronItemView calls, so a test can tell a reused row from a new one. dropFirst
	 * makes preDatas drop element 0 of the list it is given.
	 */
	public static class Rows extends TelnonixRefreshListActivity implements Paged {
		int made;
		boolean dropFirst;

		public void config() {
			listAction = "/sp/sc/applist";
		}

		public MapEntityView bronItemView() {
			made++;
			return new Name(this, this);
		}

		protected List<Record> preDatas(List<Record> datas) {
			return dropFirst ? datas.subList(1, datas.size()) : datas;
		}

		/**
		 * Hands the base's listAdapter to the test so it can count and fetch rows directly.
		 */
		ItemAdapter<Record> ad() {
			return listAdapter;
		}

		public void to(String action) {
			listAction = action;
		}

		public int rows() {
			return listAdapter.getCount();
		}
	}

	public static class Falls extends TelnonixWaterfallActivity implements Paged {
		public void config() {
			listAction = "/sp/sc/applist";
		}

		public MapEntityView bronItemView() {
			return new Name(this, this);
		}

		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		}

		public void to(String action) {
			listAction = action;
		}

		public int rows() {
			return listAdapter.getCount();
		}
	}

	public static class Frag extends TelnonixListFragmet implements Paged {
		public void config() {
			listAction = "/sp/sc/applist";
		}

		public MapEntityView bronItemView() {
			return new Name(getActivity(), this);
		}

		public void to(String action) {
			listAction = action;
		}

		public int rows() {
			return listAdapter.getCount();
		}
	}

	/**
	 * Keeps the id of the clicked view after the base onClick has run, so a test can see which id
	 * reached the activity.
	 */
	public static class Bar extends TelnonixActionBarActivity {
		int clicked;

		public void onClick(View v) {
			super.onClick(v);
			clicked = v.getId();
		}
	}

	/** ItemAdapter reuses a recycled row's ItemView; list pages load until the rows reach the server's total. */
	@Test
	public void itemAdapterPaging() {
		// Each networked test starts its own server and stops it in finally, so a failed assertion
		// doesn't leave it running.
		StubServer s = StubServer.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Ants.init(app, "http://127.0.0.1:" + s.port() + "/Tshirtmis", "http://127.0.0.1:" + s.port());
			Rows a = Robolectric.buildActivity(Rows.class).setup().get();
			ItemAdapter<Record> ad = a.ad();
			// The first load brings 20 rows, then onMore brings 5 more to 25 and the footer
			// switches to 没有更多了。. With dropFirst a refresh shows 19 and onMore adds 4 to reach 23.
			// The footer then again reports the end, so the end is judged by the server's total,
			// not by the shown count.
			AppHost.waitFor(() -> ad.getCount() == 20);
			RefreshListView list = (RefreshListView) a.findViewById(R.id.listView1);
			assertNotNull(find(list.getmFooterView(), "加载更多中..."));
			// Row 0 is built fresh and then handed back as convertView for position 1. The same
			// view must return without another bronItemView call, now showing record 1's name.
			View row = ad.getView(0, null, list);
			int made = a.made;
			assertSame(row, ad.getView(1, row, list));
			assertEquals(made, a.made);
			assertEquals(ad.getItemData(1).getString("name"), ((TextView) row).getText().toString());
			// getItem and getItemData must return the very same record object.
			assertSame(ad.getItem(1), ad.getItemData(1));
			a.onMore();
			AppHost.waitFor(() -> ad.getCount() == 25);
			assertNotNull(find(list.getmFooterView(), "没有更多了。"));
			a.dropFirst = true;
			a.onRefresh();
			AppHost.waitFor(() -> ad.getCount() == 19);
			a.onMore();
			AppHost.waitFor(() -> ad.getCount() == 23);
			assertNotNull(find(list.getmFooterView(), "没有更多了。"));
		} finally {
			s.stop();
		}
	}

	/** A page that failed to load is the page asked for again, in each of the three paged lists. */
	@Test
	public void failedPageLoadsAgain() {
		StubServer s = StubServer.start(0);
		try {
			Ants.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + s.port() + "/Tshirtmis", "http://127.0.0.1:" + s.port());
			FragmentActivity f = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			Frag frag = new Frag();
			f.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
			// The same steps run for a Rows activity, a Falls activity and the Frag added to the
			// plain FragmentActivity above.
			for (Paged p : new Paged[] { Robolectric.buildActivity(Rows.class).setup().get(), Robolectric.buildActivity(Falls.class).setup().get(), frag }) {
				AppHost.waitFor(() -> p.rows() == 20);
				// onMore against /none fails. Once the action is switched back, a single onMore
				// must bring rows from 20 to 25. A skipped page would have brought nothing beyond
				// the 25 total, so this shows the failed page was asked for again.
				p.to("/none");
				p.onMore();
				AppHost.settle();
				p.to("/sp/sc/applist");
				p.onMore();
				AppHost.waitFor(() -> p.rows() == 25);
			}
		} finally {
			s.stop();
		}
	}

	/**
	 * A one-TextView ItemView with a minimum height, which gives rows a known size in layout
	 * tests: 50 in the pinned list and 300 in the waterfall.
	 */
	static ItemView<String> cell(Activity a, int height) {
		TextView t = new TextView(a);
		t.setMinHeight(height);
		return new ItemView<String>() {
			public View getView() {
				return t;
			}

			public void setData(String d) {
				t.setText(d);
			}
		};
	}

	/**
	 * n row labels, 行0 up to 行(n-1).
	 */
	static List<String> texts(int n) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			rows.add("行" + i);
		return rows;
	}

	/**
	 * Measures and lays out at a fixed 320 by 470, so the scroll and pinned-header checks don't
	 * depend on the device screen.
	 */
	static void lay(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 320, 470);
	}

	/** RefreshListView: a pull grows the header from the height it shows; the pinned header follows the first row's section across jumps and new data. */
	@Test
	public void refreshListPullAndSections() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshListView l = new RefreshListView(a);
		TextView pin = new TextView(a);
		pin.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		List<String> sections = new ArrayList<String>(Arrays.asList("甲", "乙", "丙", "丁"));
		// Kept in a one-slot array so the adapter's anonymous class reads whatever array the test
		// swaps in later; sections is changed in place for the same reason.
		int[][] starts = { { 0, 10, 20, 30 } };
		PinnedAdapter<String, String> ad = new PinnedAdapter<String, String>() {
			public List<String> getSections() {
				return sections;
			}

			public int[] getSectionIndexs() {
				return starts[0];
			}

			public void dataForSection(View v, String section, int position) {
				((TextView) v).setText(section);
			}

			public View getSectionView(ViewGroup parent) {
				return pin;
			}

			public ItemView<String> itemView() {
				return cell(a, 50);
			}
		};
		l.setAdapter(ad);
		ad.addDatas(texts(40));
		a.setContentView(l);
		lay(l);
		LinearLayout.LayoutParams header = (LinearLayout.LayoutParams) l.findViewById(R.id.refreshable_list_header).getLayoutParams();
		// The header's top margin while closed, from which the pull is measured.
		int closed = header.topMargin;
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 140, 0));
		// The drag goes from y 100 to 140, which is 40 pixels, and the header must grow by 20, so
		// it moves half the finger distance.
		assertEquals(20, header.topMargin - closed);
		l.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 10, 140, 0));

		// Row 27 lies in the section starting at 20, 丙, so after layout the pinned view must show
		// 丙.
		l.setSelection(27);
		lay(l);
		assertEquals("丙", pin.getText().toString());
		// The data shrinks to a single section 甲 starting at 0, with 5 rows, and the pinned view
		// must follow on the next layout.
		sections.retainAll(Arrays.asList("甲"));
		starts[0] = new int[] { 0 };
		ad.clear();
		ad.addDatas(texts(5));
		lay(l);
		assertEquals("甲", pin.getText().toString());
	}

	/** SimplePagers: tapping a title shows its page; swiping marks the page's title. */
	@Test
	public void pagerTitles() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Pages()).commitNow();
		LinearLayout titles = (LinearLayout) a.findViewById(R.id.pager_titles);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// A title tap must move the pager and the selection to page 1. After that, a page change
		// made in code must move the selection back, so the selection follows the pager and not
		// only taps.
		titles.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(titles.getChildAt(1).isSelected());
		assertFalse(titles.getChildAt(0).isSelected());
		pager.setCurrentItem(0);
		assertTrue(titles.getChildAt(0).isSelected());
		assertFalse(titles.getChildAt(1).isSelected());
	}

	/** Waterfall: pull-down calls onRefresh, the end calls onMore once a page, a cell click gives its adapter position. */
	@Test
	public void waterfall() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		WaterfallListView w = new WaterfallListView(a);
		// Slot 0 counts onRefresh, slot 1 counts onMore, and slot 2 holds the last clicked
		// position.
		int[] calls = new int[3];
		w.setOnRefreshActionListener(new OnRefreshActionListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onMore() {
				calls[1]++;
			}
		});
		w.setOnItemClickListener((p, v, position, id) -> calls[2] = position);
		ItemAdapter<String> ad = new ItemAdapter<String>() {
			public ItemView<String> itemView() {
				return cell(a, 300);
			}
		};
		w.setAdapter(ad);
		// Six cells of at least 300 pixels each in a 470-pixel view, so the content is taller than
		// the view.
		ad.addDatas(Arrays.asList("行0", "行1", "行2", "行3", "行4", "行5"));
		a.setContentView(w);
		lay(w);

		// A 400-pixel downward drag starting at the top must fire onRefresh once;
		// completeRefreshing ends that state before the paging part.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 410, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 10, 410, 0));
		assertEquals(1, calls[0]);
		w.completeRefreshing();

		w.setHasMore(true);
		// hasMore is set once, and two trips to the end and back must still give only one onMore;
		// after a call it waits for setHasMore(true), as the next block shows by getting the
		// second call.
		for (int page = 0; page < 2; page++) {
			// A y far past any content height.
			w.scrollTo(0, 1 << 20);
			w.scrollTo(0, 0);
		}
		assertEquals(1, calls[1]);
		w.setHasMore(true);
		w.scrollTo(0, 1 << 20);
		assertEquals(2, calls[1]);

		((View) find(w, "行3").getParent()).performClick();
		// The position reaching the listener must be 3, the index of 行3 in the adapter data.
		assertEquals(3, calls[2]);
	}

	/** The list dialog: a tap on a row gives its position and closes; 取消 closes without a pick. */
	@Test
	public void listDialog() {
		TelnonixActionBarActivity a = Robolectric.buildActivity(TelnonixActionBarActivity.class).setup().get();
		// picked[0] holds the last position and picked[1] counts listener calls; the -1 start
		// shows whether a call happened.
		int[] picked = { -1, 0 };
		String[] items = { "全部", "T恤", "卫衣" };
		a.choice("服装分类", items, (p, v, position, id) -> {
			picked[0] = position;
			picked[1]++;
		});
		View d = dialog(a, "choice");
		assertNotNull(find(d, "服装分类"));
		ListView l = (ListView) find(d, ListView.class);
		// Clicks the third item, 卫衣, at position 2, and the dialog must then close by itself.
		l.performItemClick(null, 2, 2);
		assertEquals(2, picked[0]);
		assertNull(dialog(a, "choice"));
		// The second dialog is closed with 取消; the count stays 1, so cancelling never calls the
		// listener.
		a.choice("服装分类", items, (p, v, position, id) -> picked[1]++);
		tap(dialog(a, "choice"), "取消");
		assertNull(dialog(a, "choice"));
		assertEquals(1, picked[1]);
	}

	/** The action bar's right text button carries id right and reaches the activity's onClick. */
	@Test
	public void rightTextAction() {
		Bar a = Robolectric.buildActivity(Bar.class).setup().get();
		// The returned Button gets id right and shares the parent of the right view, which is
		// hidden with GONE. Because of that id, the activity's single onClick can recognise it.
		Button b = a.actionBar().rightTextAction("服装分类");
		b.setOnClickListener(a);
		b.performClick();
		assertEquals(R.id.right, a.clicked);
		assertEquals(View.GONE, a.actionBar().getRight().getVisibility());
		assertSame(a.actionBar().getRight().getParent(), b.getParent());
		// A click that passes through the base onClick with id right must not finish the activity.
		assertFalse(a.isFinishing());
	}
}
