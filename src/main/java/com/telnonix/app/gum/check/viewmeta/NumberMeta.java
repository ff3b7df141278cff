/*
 * Validates an EditText holding an integer. The Forms.NUMBER pattern runs first in isValid, then
 * valid checks the length against minLen and maxLen, where zero means no limit.
 */
package com.telnonix.app.gum.check.viewmeta;

import com.telnonix.app.gum.Forms;
import com.telnonix.app.gum.check.InputType;

/**
 * number 校验
 */
public class NumberMeta extends AbstractEditViewMeta {

	public NumberMeta() {
	}

	private int maxLen = 0;
	private int minLen = 0;

	public NumberMeta(String jsonFeild, boolean required, String hint, int minLen, int maxLen) {
		super();
		this.jsonField = jsonFeild;
		this.required = required;
		this.hint = hint;
		this.minLen = minLen;
		this.maxLen = maxLen;
		this.inputType = InputType.Number;
		this.valid = Forms.NUMBER;
		if (minLen > 0 && maxLen > 0) {
			this.tip = String.format("请输入%d到%d位的整数", minLen, maxLen);
		}
		if (minLen == 0 && maxLen > 0) {
			this.tip = String.format("请输入最多%d位的整数", maxLen);
		}
		if (minLen > 0 && maxLen == 0) {
			this.tip = String.format("请输入最少%d位的整数", minLen);
		}
		// Later branches overwrite earlier tips, so when both bounds are equal, say 4 and 4, the
		// exact-length tip replaces the range tip.
		if (minLen == 0 && maxLen == 0) {
			this.tip = "请输入,不可为空";
		} else if (minLen == maxLen) {
			this.tip = String.format("请输入%d位整数", minLen);
		}

	}

	@Override
	public boolean valid(String value) {
		boolean result = true;
		int len = value.length();
		// With maxLen 0 only the minimum applies, so minLen 3 rejects 12.
		if (maxLen > 0) {
			if (minLen > len || len > maxLen) {
				result = false;
			}
		} else {
			if (minLen > len)
				result = false;
		}
		return result;
	}

}
