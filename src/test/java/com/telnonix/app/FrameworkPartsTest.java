/*
 * Exercises the app framework's base screens under Robolectric: a form activity built from view
 * metas, a tab activity switched by a radio row, a pager fragment, and the dialog helpers of
 * TelnonixActionBarActivity. Small subclasses declared here fill the hooks each base class calls
 * during creation. The static helpers find views by class or text and idle the main looper, so
 * queued fragment transactions and click effects have run before a test asserts.
 */
package com.telnonix.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnonix.app.dialog.TelnonixDateDialog;
import com.telnonix.app.fragment.TelnonixPagerFragmet;
import com.telnonix.app.gum.check.viewmeta.CatMeta;
import com.telnonix.app.gum.check.viewmeta.NumberMeta;
import com.telnonix.app.gum.check.viewmeta.RadioMeta;
import com.telnonix.app.gum.check.viewmeta.TextMeta;
import com.telnonix.widget.SimplePagers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkPartsTest {

	/**
	 * configForm adds nothing; makeViewMetas fills viewMetas in display order, so the category is
	 * child 0 of formLayout and each input sits at the same index in inputHolders.
	 */
	public static class Form extends TelnonixFormActivity {
		protected void configForm() {
		}

		protected void makeViewMetas() {
			viewMetas.add(new CatMeta("基本信息"));
			// Required text of 2 to 4 characters; being required, its label gets a leading
			// asterisk.
			viewMetas.add(new TextMeta("name", true, "姓名", 2, 4));
			// Optional number of at most 3 digits; a minimum of 0 leaves only the upper bound in
			// its tip.
			viewMetas.add(new NumberMeta("age", false, "年龄", 0, 3));
			// Required radio whose options come from a JSON map of label to submitted value, so
			// checking 女 submits F.
			viewMetas.add(new RadioMeta("sex", true, "性别", "{'男':'M','女':'F'}"));
		}
	}

	public static class Tabs extends TelnonixTabActivity {
		protected void onCreateTab() {
			// Tabs get the tags tab0, tab1 by position; the second intent carries the extra n that
			// tabActivity reads back.
			tabHolders.add(new TabHolder("首页", "a", 0, new Intent(this, Activity.class)));
			tabHolders.add(new TabHolder("我的", "b", 0, new Intent(this, Activity.class).putExtra("n", 2)));
		}
	}

	public static class Pages extends TelnonixPagerFragmet {
		protected void onCreatePage(SimplePagers pagers) {
			// Both pages use the same Page class; each gets its title plus 页 as argument t, which
			// Page shows as its text.
			for (String t : new String[] { "待付款", "已付款" }) {
				Bundle b = new Bundle();
				b.putString("t", t + "页");
				pagers.add(t, Page.class, b);
			}
		}
	}

	public static class Page extends Fragment {
		public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
			TextView v = new TextView(getActivity());
			v.setText(getArguments().getString("t"));
			return v;
		}
	}

	/**
	 * Depth-first search from v: a Class matches by instance, anything else by exact TextView
	 * text; returns the first match in child order, or null.
	 */
	public static View find(View v, Object what) {
		if (what instanceof Class ? ((Class<?>) what).isInstance(v)
				: v instanceof TextView && what.equals(((TextView) v).getText().toString()))
			return v;
		// The ViewGroup check sits in the loop condition, so a plain view skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), what);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The dialog shown under the tag, once the fragment transaction ran. */
	public static View dialog(FragmentActivity a, String tag) {
		// Idling the main looper runs pending fragment transactions, so a dialog just shown or
		// just dismissed is reflected before the lookup; null then means it closed.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	public static void tap(View root, String text) {
		// Throws NullPointerException when no view has that text; idling afterwards lets the
		// dismissal and callbacks from the click run.
		find(root, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A form built from metas shows tips on bad input and submits the collected params. */
	@Test
	public void formActivity() {
		// setup runs create, start and resume, so the form is already laid out from the metas.
		Form f = Robolectric.buildActivity(Form.class).setup().get();
		assertEquals("基本信息", ((TextView) f.formLayout.getChildAt(0)).getText().toString());
		assertEquals("*姓名：", f.inputHolders.get(1).lable.getText().toString());
		assertEquals("年龄：", f.inputHolders.get(2).lable.getText().toString());
		((EditText) f.inputHolders.get(2).inputView).setText("1234");
		f.submit.performClick();
		assertEquals("请输入2到4个字符", f.inputHolders.get(1).help.getText().toString());
		assertEquals("请输入最多3位的整数", f.inputHolders.get(2).help.getText().toString());
		assertEquals("请选择性别", f.inputHolders.get(3).help.getText().toString());
		// A failed check shows tips and no toast; the params are only collected when every meta is
		// valid.
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) f.inputHolders.get(1).inputView).setText("张三");
		((EditText) f.inputHolders.get(2).inputView).setText("30");
		((RadioButton) find(f.inputHolders.get(3).inputView, "女")).setChecked(true);
		f.submit.performClick();
		assertEquals(View.GONE, f.inputHolders.get(1).help.getVisibility());
		// Once valid, the params are joined in meta order as key=value with &, and the form shows
		// them in a toast.
		assertEquals("name=张三&age=30&sex=F", ShadowToast.getTextOfLatestToast());
	}

	/** The radio row of a tab activity switches the tab content. */
	@Test
	public void tabActivity() {
		Application app = RuntimeEnvironment.getApplication();
		// The tab intents target Activity, so it is registered with the shadow package manager for
		// them to resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Activity.class));
		Tabs t = Robolectric.buildActivity(Tabs.class).setup().get();
		assertEquals(2, t.radioGroup.getChildCount());
		assertEquals("tab0", t.getTabHost().getCurrentTabTag());
		((RadioButton) find(t.radioGroup, "我的")).setChecked(true);
		assertEquals("tab1", t.getTabHost().getCurrentTabTag());
		// The local activity manager's current activity was started from the second TabHolder's
		// intent, so it carries n=2.
		assertEquals(2, t.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("n", 0));
	}

	/** A pager fragment shows its page titles and the first page. */
	@Test
	public void pagerFragment() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once; idling the looper then lets the pager build its
		// title row and first page.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Pages()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout titles = (LinearLayout) a.findViewById(com.telnonix.R.id.pager_titles);
		assertEquals("已付款", ((TextView) titles.getChildAt(1)).getText().toString());
		assertTrue(titles.getChildAt(0).isSelected());
		assertNotNull(find(a.findViewById(com.telnonix.R.id.pager), "待付款页"));
	}

	/** datePick returns the picked date; alert closes on 确定; confirm calls back only on 确定. */
	@Test
	public void dialogs() {
		// The base activity is built without a subclass, only to reach its dialog helpers.
		TelnonixActionBarActivity a = Robolectric.buildActivity(TelnonixActionBarActivity.class).setup().get();
		String[] got = new String[1];
		// The array lets the lambda store the picked date text for the assertion.
		a.datePick("选择日期", TelnonixDateDialog.DATE, d -> got[0] = d);
		View d = dialog(a, "date");
		((DatePicker) find(d, DatePicker.class)).updateDate(2024, 2, 5);
		tap(d, "确定");
		assertEquals("2024-03-5 00:00:00", got[0]);
		assertNull(dialog(a, "date"));

		a.alert("提示", "已保存");
		d = dialog(a, "alert");
		assertNotNull(find(d, "提示"));
		tap(d, "确定");
		assertNull(dialog(a, "alert"));

		int[] hits = new int[1];
		// The callback runs only on 确定: the 取消 tap leaves hits at 0, the second dialog's 确定 raises
		// it to 1.
		a.confirm("删除", "确定删除吗？", () -> hits[0]++);
		tap(dialog(a, "confirm"), "取消");
		a.confirm("删除", "确定删除吗？", () -> hits[0]++);
		tap(dialog(a, "confirm"), "确定");
		assertEquals(1, hits[0]);
		assertNull(dialog(a, "confirm"));
	}
}
