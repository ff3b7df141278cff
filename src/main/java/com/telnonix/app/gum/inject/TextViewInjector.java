package com.telnonix.app.gum.inject;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.telnonix.ants.INetService;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.ViewInjector;

import java.lang.reflect.Field;

public class TextViewInjector implements ViewInjector {

	@Override
	public boolean inject(INetService.Damon damon, View view, Object data, Gum gum, Field field) {

		if (!(view instanceof TextView)) return false;

		String temp = data == null ? "" : String.valueOf(data);
		TextView tview = (TextView) view;

		// Any text holding both '<' and '>' is rendered as HTML, even if it is not markup.
		if (temp.contains("<") && temp.contains(">")) {
			tview.setText(Html.fromHtml(temp));
		} else {
			tview.setText(temp);
		}

		return true;
	}
}
