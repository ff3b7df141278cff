/*
 * Describes one form field bound to an Android view: the JSON key it maps to, its hint, tip, input
 * type, required flag and an optional pattern. Subclasses supply getValue from the view and a
 * valid check, and isValid combines the blank, pattern and subclass checks.
 */
package com.telnonix.app.gum.check;

import android.view.View;

import com.telnonix.app.gum.Forms;

import org.nutz.lang.Strings;

public abstract class AbstractViewMeta {

	protected String jsonField;
	protected String tip;
	protected View view;
	protected InputType inputType;

	protected boolean required = false;

	protected String hint;
	protected String valid;

	public abstract String getValue();

	public abstract String getDisplayValue();

	protected abstract boolean valid(String value);

	public String getHint() {
		return hint;
	}

	public String getJsonField() {
		return jsonField;
	}

	public String getTip() {
		return tip;
	}

	public String getValid() {
		return valid;
	}

	public View getView() {
		return view;
	}

	public boolean isRequired() {
		return required;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setJsonField(String jsonField) {
		this.jsonField = jsonField;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * A blank value fails only when the field is required and passes otherwise. A non-blank value
	 * must match the pattern and then pass valid. For example, an optional TextMeta with lengths 2
	 * to 5 passes on empty input but fails on x.
	 */
	public boolean isValid() {
		boolean result = true;
		String value = getValue();

		if (isRequired()) {
			if (Strings.isBlank(value))
				result = false;
			else {
				if (!check(value))
					result = false;
				else {
					if (!valid(value))
						result = false;
				}
			}
		} else {
			if (!Strings.isBlank(value)) {
				if (!check(value))
					result = false;
				else {
					if (!valid(value))
						result = false;
				}
			} else
				result = true;
		}
		return result;
	}

	/**
	 * A null pattern skips this step.
	 */
	private boolean check(String value) {
		if (valid == null)
			return true;
		return Forms.valid(value, valid);
	}

	public InputType getInputType() {
		return inputType;
	}

	public void setInputType(InputType inputType) {
		this.inputType = inputType;
	}
}
