/*
 * Validates free text from an EditText by length only, since no pattern is set; zero for minLen or
 * maxLen means no bound.
 */
package com.telnonix.app.gum.check.viewmeta;

import com.telnonix.app.gum.check.InputType;

/**
 * text 校验
 */
public class TextMeta extends AbstractEditViewMeta {

	public TextMeta() {
	}

	private int maxLen = 0;
	private int minLen = 0;

	public TextMeta(String jsonFeild, boolean required, String hint, int minLen, int maxLen) {
		super();
		this.jsonField = jsonFeild;
		this.required = required;
		this.hint = hint;
		this.minLen = minLen;
		this.maxLen = maxLen;
		this.inputType = InputType.Text;
		// Each later condition may overwrite the tip; for minLen 2 and maxLen 10 only the range
		// tip survives.
		if (minLen > 0 && maxLen > 0) {
			this.tip = String.format("请输入%d到%d个字符", minLen, maxLen);
		}
		if (minLen == 0 && maxLen > 0) {
			this.tip = String.format("请输入最多%d个字符", maxLen);
		}
		if (minLen > 0 && maxLen == 0) {
			this.tip = String.format("请输入最少%d个字符", minLen);
		}
		if (minLen == 0 && maxLen == 0) {
			this.tip = "请输入,不可为空";
		} else if (minLen == maxLen) {
			this.tip = String.format("请输入%d个字符", minLen);
		}

	}

	@Override
	public boolean valid(String value) {
		boolean result = true;
		int len = value.length();
		// Length counts chars, so a value of 6 chars fails when maxLen is 5.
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
