/*
 * Reads an EditText's current text as the field value and shows that same text; any other view
 * yields an empty string.
 */
package com.telnonix.app.gum.check.viewmeta;

import android.widget.EditText;

import com.telnonix.app.gum.check.AbstractViewMeta;

public abstract class AbstractEditViewMeta extends AbstractViewMeta {

	@Override
	public String getValue() {
		String result = "";
		if (view instanceof EditText) {
			EditText view = (EditText) this.view;
			result = view.getEditableText().toString();
		}
		return result;
	}

	@Override
	public String getDisplayValue() {
		return getValue();
	}
}
