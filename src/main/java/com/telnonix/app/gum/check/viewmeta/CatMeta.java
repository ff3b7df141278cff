/*
 * A heading entry with no value: the title goes into hint, and the null value counts as blank, so
 * it passes isValid unless required.
 */
package com.telnonix.app.gum.check.viewmeta;

import com.telnonix.app.gum.check.AbstractViewMeta;
import com.telnonix.app.gum.check.InputType;

public class CatMeta extends AbstractViewMeta {

	@Override
	public String getValue() {
		return null;
	}

	public CatMeta(String title) {
		super();
		this.hint = title;
		this.inputType = InputType.Cat;
	}

	@Override
	public String getDisplayValue() {
		return null;
	}

	@Override
	public boolean valid(String value) {
		return true;
	}

}
