package com.telnonix.app.gum.inject;

import android.view.View;
import android.widget.EditText;

import com.telnonix.ants.INetService;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.ViewInjector;

import java.lang.reflect.Field;

public class EditTextViewInjector implements ViewInjector {

	@Override
	public boolean inject(INetService.Damon damon, View view, Object data, Gum gum, Field field) {
		// Returns false and leaves the view untouched when it is not an EditText.
		if (!(view instanceof EditText)) return false;
		EditText tview = (EditText) view;
		// No value leaves the field empty rather than showing the word "null".
		tview.setText(data == null ? "" : String.valueOf(data));
		return true;
	}
}
