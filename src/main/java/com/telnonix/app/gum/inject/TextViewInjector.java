package com.telnonix.app.gum.inject;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.telnonix.ants.INetService;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.ViewInjector;

import java.lang.reflect.Field;

/**
 * Puts data into a TextView as text, rendering it as HTML when it contains both < and >; null
 * shows as empty.
 */
public class TextViewInjector implements ViewInjector {

	@Override
	public boolean inject(INetService.Damon damon, View view, Object data, Gum gum, Field field) {

		if (!(view instanceof TextView)) return false;

		String text = data == null ? "" : String.valueOf(data);
		TextView tview = (TextView) view;

		// So 3 > 2 alone stays plain, while <b>x</b> is parsed as HTML.
		if (text.contains("<") && text.contains(">")) {
			tview.setText(Html.fromHtml(text));
		} else {
			tview.setText(text);
		}

		return true;
	}
}
