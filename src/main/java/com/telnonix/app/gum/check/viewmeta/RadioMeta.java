/*
 * Validates a RadioGroup choice. The values JSON maps each button's label to the value submitted,
 * and getValue looks up the checked button's label in that map.
 */
package com.telnonix.app.gum.check.viewmeta;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telnonix.app.gum.check.AbstractViewMeta;
import com.telnonix.app.gum.check.InputType;

import java.util.Map;

import org.nutz.json.Json;

/**
 * radio 校验
 */
public class RadioMeta extends AbstractViewMeta {

	public RadioMeta() {
	}

	public Map<String, String> valueMap = null;

	public RadioMeta(String jsonFeild, boolean required, String hint, String values) {
		super();
		this.jsonField = jsonFeild;
		this.required = required;
		this.hint = hint;
		this.inputType = InputType.Radio;
		this.tip = "请选择" + hint;
		this.valueMap = Json.fromJsonAsMap(String.class, values);
	}

	/**
	 * Any chosen value passes.
	 */
	@Override
	public boolean valid(String value) {
		return true;
	}

	@Override
	public String getValue() {
		if (view instanceof RadioGroup) {
			RadioGroup view = (RadioGroup) this.view;
			int id = view.getCheckedRadioButtonId();
			// With no checked button the id is -1, so the empty string is returned; a label
			// missing from valueMap gives null.
			if (id > 0) {
				RadioButton btn = (RadioButton) view.findViewById(id);
				return valueMap.get(btn.getText());
			}
		}
		return "";
	}

	public String getDisplayValue() {
		return getValue();
	}
}
