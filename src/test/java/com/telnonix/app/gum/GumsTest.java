/*
 * Tests Gums, which binds @Gum fields of a holder to views by resource id and fills them from a
 * data map through a listener, and Forms, which matches values against patterns and collects
 * @Valid fields into request params, along with the tips and checks of TextMeta and NumberMeta.
 * The same Holder serves both tests: bindAndInject gets its views through bindViews, while
 * formsAndMetas assigns them directly.
 */
package com.telnonix.app.gum;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonix.app.annotation.Gum;
import com.telnonix.app.annotation.Valid;
import com.telnonix.app.gum.check.viewmeta.NumberMeta;
import com.telnonix.app.gum.check.viewmeta.TextMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GumsTest {

	static class Holder {
		@Gum(resId = 1, jsonField = "name")
		TextView name;
		/**
		 * View 2 is an EditText, not exactly a TextView, so this field stays unbound although it
		 * shares the name key.
		 */
		@Gum(resId = 2, jsonField = "name")
		TextView notExact;
		/**
		 * Several keys are joined; city is absent from the data, so only the street shows.
		 */
		@Gum(resId = 3, jsonField = "city,street")
		TextView addr;
		/**
		 * format gets one value per key; num is missing and becomes empty, giving 99元×件.
		 */
		@Gum(resId = 4, jsonField = "price,num", format = "%s元×%s件")
		TextView price;
		@Valid
		@Gum(resId = 5, jsonField = "phone")
		EditText phone;
		@Valid(jsonField = "pwd")
		EditText password;
		@Valid
		EditText noKey;
	}

	/** Gums binds only exact view classes, joins several keys, applies format, and lets preInject veto. */
	@Test
	public void bindAndInject() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(a);
		// Ids run 1 to 5 in array order; the fifth view is the EditText that phone binds to.
		View[] views = { new TextView(a), new EditText(a), new TextView(a), new TextView(a), new EditText(a) };
		for (int i = 0; i < views.length; i++) {
			views[i].setId(i + 1);
			root.addView(views[i]);
		}
		Holder h = new Holder();
		List<View> bound = new ArrayList<View>();
		// The listener receives each bound view: four of the five @Gum fields bind.
		Gums.bindViews(h, root, bound::add);
		assertNull(h.notExact);
		assertEquals(4, bound.size());
		assertSame(views[3], h.price);

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", "张三");
		data.put("street", "文三路");
		data.put("price", 99);
		data.put("phone", "13800000000");
		List<String> injected = new ArrayList<String>();
		// preInject returning false skips a view, so phone stays empty and only three values reach
		// onInjected.
		Gums.dumpData(null, h, data, new OnInjectedValueListener() {
			public boolean preInject(View v, String value) {
				return v != h.phone;
			}

			public void onInjected(View v, String value) {
				injected.add(value);
			}
		});
		assertEquals("张三", h.name.getText().toString());
		assertEquals("文三路", h.addr.getText().toString());
		assertEquals("99元×件", h.price.getText().toString());
		assertEquals("", h.phone.getText().toString());
		assertEquals(3, injected.size());
		// With null arguments injectorValue still returns true and leaves the text empty.
		assertTrue(Gums.injectorValue(null, h.phone, null, null, null));
		assertEquals("", h.phone.getText().toString());
	}

	/** Forms: the app's patterns, the @Valid keys collected by check, and the metas' rules and tips. */
	@Test
	public void formsAndMetas() {
		// 159 passes while 154, 183 and a 12-digit number fail.
		assertTrue(Forms.valid("15912345678", Forms.PHONENUM));
		assertFalse(Forms.valid("15412345678", Forms.PHONENUM));
		assertFalse(Forms.valid("18312345678", Forms.PHONENUM));
		assertFalse(Forms.valid("138123456789", Forms.PHONENUM));
		// demo01 passes; 1demo0, starting with a digit, and demo1, five characters, fail.
		assertTrue(Forms.valid("demo01", Forms.ACCOUNT));
		assertFalse(Forms.valid("1demo0", Forms.ACCOUNT));
		assertFalse(Forms.valid("demo1", Forms.ACCOUNT));

		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Holder h = new Holder();
		h.phone = new EditText(a);
		h.password = new EditText(a);
		h.noKey = new EditText(a);
		h.phone.setText("13800000000");
		h.password.setText("123456");
		h.noKey.setText("x");
		// check gathers the @Valid fields in declaration order and skips noKey.
		assertEquals("phone=13800000000&pwd=123456", Forms.check(h).params.toString());

		TextMeta six = new TextMeta("code", true, "验证码", 6, 6);
		// Equal minimum and maximum give a single-length tip; zero bounds leave only the not-empty
		// tip.
		assertEquals("请输入6个字符", six.getTip());
		assertEquals("请输入,不可为空", new TextMeta("a", true, "a", 0, 0).getTip());
		// A zero maximum drops the upper bound from the tip.
		assertEquals("请输入最少2位的整数", new NumberMeta("n", true, "n", 2, 0).getTip());
		six.setView(new EditText(a));
		// Required and empty is invalid, and 12345 misses the exact length of 6.
		assertFalse(six.isValid());
		((EditText) six.getView()).setText("12345");
		assertFalse(six.isValid());
		NumberMeta n = new NumberMeta("n", false, "n", 0, 0);
		n.setView(new EditText(a));
		// Optional and empty is valid, but non-digits fail even on an optional field.
		assertTrue(n.isValid());
		((EditText) n.getView()).setText("12a");
		assertFalse(n.isValid());
	}
}
