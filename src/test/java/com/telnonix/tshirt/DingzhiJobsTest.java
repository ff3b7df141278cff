/*
 * Drives the T-shirt customizing screen, DingzhiActivity inside MainActivity, end to end: style,
 * colour, print position and icons; icon type search; ordering a design with login and an address;
 * and IconAdapter's filtering rules. Each step clicks through the AppTests helpers and settles
 * AppHost so replies arrive. Screens the app starts are opened with follow(), and a picked result
 * is handed back by hand with receiveResult.
 */
package com.telnonix.tshirt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.ants.Ants;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.service.Accounts;
import com.telnonix.stub.host.AppHost;
import com.telnonix.tshirt.adapter.IconAdapter;
import com.telnonix.tshirt.dingzhi.DzDingDanDetailActivity;
import com.telnonix.tshirt.myiuv.ShAddressActivity;
import com.telnonix.widget.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telnonix.tshirt.AppTests.click;
import static com.telnonix.tshirt.AppTests.follow;
import static com.telnonix.tshirt.AppTests.started;
import static com.telnonix.tshirt.AppTests.toast;
import static com.telnonix.tshirt.MainJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DingzhiJobsTest extends AppTests {

	MainActivity main;
	DingzhiActivity dz;

	@Before
	public void start() throws Exception {
		main = host.activity();
		// At launch the customize screen is the current child activity of MainActivity.
		dz = (DingzhiActivity) main.getCurrentActivity();
	}

	void pick(int position) {
		dz.iconGallery.performItemClick(null, position, position);
		// Settles so the request caused by the picked icon, such as a price update, finishes.
		AppHost.settle();
	}

	static String ids(IconAdapter a) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			ids.add(a.getRecord(i).getString("id"));
		return ids.toString();
	}

	static ItemAdapter<?> rows(ListView list) {
		// The lists carry a header view, so the ItemAdapter sits inside a HeaderViewListAdapter
		// and the first data row is position 1.
		return (ItemAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	int size(int dimen) {
		// Dimensions come back as float pixels, cast to match the layout width.
		return (int) dz.getResources().getDimension(dimen);
	}

	/** Style, colour, position, large/small icons, colour variants first, price and tips. */
	@Test
	public void designShirt() {
		// linearLayout_mask opens the style list, where item 1 is V领短袖.
		click(main.findViewById(R.id.linearLayout_mask));
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		assertEquals("短袖T恤 V领短袖", text(dz, R.id.title));
		assertEquals("第二步：在下方选择颜色", text(dz, R.id.tips));
		dz.colorGallery.performItemClick(null, 2, 2);
		assertEquals(0xFF43A047, ((ColorDrawable) dz.kuanshi.getBackground()).getColor());
		assertEquals("第三步：选择位置，再点选图案", text(dz, R.id.tips));
		// Without a position, picking an icon only toasts.
		pick(0);
		assertEquals("请先选择位置", toast());
		click(dz.qian);
		// On qian the gallery holds three icons; picking one sets the unit price and hides the
		// tips.
		assertEquals(3, dz.iconGallery.getCount());
		pick(0);
		assertEquals("单价：￥55.00", text(dz, R.id.price));
		assertEquals(View.GONE, dz.tips.getVisibility());
		click(dz.zuo);
		assertEquals(View.INVISIBLE, dz.tuan.getVisibility());
		assertEquals(4, dz.iconGallery.getCount());
		// Picking position 2 narrows the gallery to three, and picking position 1 brings back all
		// four; the price rises to 63.00.
		pick(2);
		assertEquals(3, dz.iconGallery.getCount());
		pick(1);
		assertEquals(4, dz.iconGallery.getCount());
		assertEquals("单价：￥63.00", text(dz, R.id.price));
		// zuo shows its icon at the small size icon_image_ssize, qian at icon_image_size.
		assertEquals(size(R.dimen.icon_image_ssize), dz.tuan.getLayoutParams().width);
		click(dz.qian);
		assertEquals(size(R.dimen.icon_image_size), dz.tuan.getLayoutParams().width);
		click(dz.dingzhi);
		assertEquals(DzDingDanDetailActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Icon types searched by keyword, the keyword highlighted; the picked type loads on the customize tab. */
	@Test
	public void searchIconType() {
		click(dz.search);
		Activity search = follow();
		ListView list = (ListView) search.findViewById(R.id.listView1);
		// Two icon types at first; searching 文字 leaves one.
		assertEquals(2, rows(list).getCount());
		EditText key = (EditText) ((ViewGroup) list.getParent()).getChildAt(0).findViewById(R.id.title);
		key.setText("文字");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		assertEquals(1, rows(list).getCount());
		// Position 1 because position 0 is the header.
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		Spanned label = (Spanned) row.getText();
		ForegroundColorSpan mark = label.getSpans(0, label.length(), ForegroundColorSpan.class)[0];
		assertEquals("文字标语", label.toString());
		assertEquals(0xFFED7F5A, mark.getForegroundColor());
		// The span ends at 2, covering 文字 at the start of 文字标语.
		assertEquals(2, label.getSpanEnd(mark));
		list.performItemClick(null, 1, 1);
		AppHost.settle();
		// Choosing a type finishes the search screen and loads that type's icons into the
		// customize gallery.
		assertTrue(search.isFinishing());
		assertEquals("/images/icon/8.png", dz.iconAdapter.getRecord(0).getString("image"));
	}

	/** Quantity and total, address from the list, login when logged out, submit, then the unpaid list. */
	@Test
	public void orderDesign() {
		click(dz.qian);
		pick(0);
		click(dz.hou);
		pick(1);
		click(dz.dingzhi);
		Activity order = follow();
		assertEquals("短袖T恤 圆领短袖", text(order, R.id.textView2));
		// Prices per position and the total for quantity 1: 61.00.
		assertEquals("10.00 12.00 61.00", text(order, R.id.priceqian) + " " + text(order, R.id.pricehou) + " " + text(order, R.id.textView15));
		assertEquals(View.GONE, order.findViewById(R.id.zuo).getVisibility());
		// At quantity 1 jian leaves it at 1.
		click(order.findViewById(R.id.jian));
		assertEquals("1", text(order, R.id.shuliang));
		click(order.findViewById(R.id.jia));
		click(order.findViewById(R.id.jia));
		// Two jia give quantity 3, 3 × 61.00 = 183.00; one jian then gives 2 × 61.00 = 122.00.
		assertEquals("￥183.00", text(order, R.id.textView15));
		click(order.findViewById(R.id.jian));
		assertEquals("2 ￥122.00", text(order, R.id.shuliang) + " " + text(order, R.id.textView15));
		click(order.findViewById(R.id.tjdd));
		assertEquals("请选择收货地址", toast());

		click(order.findViewById(R.id.xuanze));
		// The picker intent is kept because the result is delivered against it.
		Intent pick = started();
		AppTests.login(order);
		ShAddressActivity book = AppTests.open(ShAddressActivity.class, pick);
		((ListView) book.findViewById(R.id.listView1)).performItemClick(null, 2, 1);
		// The row click sets book's result, which is passed to order by hand with the request
		// intent it answers.
		shadowOf(order).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("北京市海淀区中关村大街1号", text(order, R.id.textView9));
		// Logging out after the address is chosen makes submit open the login screen instead of
		// sending the order.
		Accounts.me(order).logOut();
		AppHost.settle();
		click(order.findViewById(R.id.tjdd));
		assertEquals(DengLuActivity.class.getName(), started().getComponent().getClassName());

		AppTests.login(order);
		click(order.findViewById(R.id.tjdd));
		assertEquals("提交成功，请及时处理", toast());
		Activity detail = follow();
		assertEquals("内容：短袖T恤 圆领短袖 #FFFFFF 前、后", text(detail, R.id.content));
		// The detail shows the total with one decimal, unlike the two shown on the order screen.
		assertEquals("总价：￥122.0", text(detail, R.id.price));
		Record[] mine = new Record[1];
		// Queries the orders with flag Y through Ants; the newest order is the first row, so its
		// orderNo matches the detail screen.
		Ants.data(dz).refresh("/od/order/my", new AntsParams("flag", "Y"), new DataResponse<Record>() {
			public void onSuccess(String action, Record t) {
				mine[0] = t;
			}
		});
		AppHost.waitFor(() -> mine[0] != null);
		assertEquals(3, mine[0].getInt("total"));
		assertEquals(text(detail, R.id.orderNo), "订单号：" + mine[0].getRecordList("rows").get(0).getString("orderNo"));
		click(dz.ling);
		pick(1);
		click(dz.dingzhi);
		Activity withLing = follow();
		// With ling chosen, its price appears as priceling on the next order screen.
		assertEquals("10.00 6.00", text(withLing, R.id.priceqian) + " " + text(withLing, R.id.priceling));
	}

	/**
	 * Builds a minimal icon record with only id, size and sort.
	 */
	static Record icon(String id, String size, String sort) {
		Record r = new Record();
		r.put("id", id);
		r.put("size", size);
		r.put("sort", sort);
		return r;
	}

	/** Rule: IconAdapter's size lists (A both, L large, S small, others none) and colour groups (first member shown). */
	@Test
	public void iconAdapterListsAndGroups() {
		List<Record> icons = new ArrayList<Record>();
		icons.add(icon("1", "A", ""));
		icons.add(icon("2", "L", null));
		icons.add(icon("3", "X", ""));
		icons.add(icon("4", "S", "g"));
		icons.add(icon("5", "L", "g"));
		icons.add(icon("6", "A", "h"));
		IconAdapter a = new IconAdapter(dz, icons);
		// Groups collapse to their first member before the size filter: g shows as 4, which is S,
		// so the large list has neither 4 nor 5; an empty or null sort means no group, and X
		// belongs to neither list.
		assertEquals("[1, 2, 6]", ids(a));
		click(dz.ling);
		// ling switches the adapter to the small list: 1 (A), 4 (S and first of g), 6 (A).
		assertEquals("[1, 4, 6]", ids(a));
		a.changeMode(icons.get(4));
		// A grouped icon puts the adapter into colour mode, listing all of group g in both sizes.
		assertEquals("[4, 5]", ids(a));
		assertTrue(a.isColorMode(icons.get(5)));
		// Passing an ungrouped icon ends colour mode.
		a.changeMode(icons.get(0));
		assertFalse(a.isInMode());
		assertFalse(a.isColorMode(icons.get(0)));
		// The new adapter also follows the screen's current position, ling, so the lone L icon is
		// filtered out, and getRecord(0) on the empty list gives null rather than throwing.
		assertNull(new IconAdapter(dz, icons.subList(1, 2)).getRecord(0));
	}
}
