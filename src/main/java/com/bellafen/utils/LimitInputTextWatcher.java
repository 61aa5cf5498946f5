package com.bellafen.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a password field to visible ASCII characters: spaces, Chinese characters, emoji and other
 * characters are removed as they are typed or pasted.
 */
public class LimitInputTextWatcher implements TextWatcher {

	private static final String LIMIT_REGEX = "[^\\x21-\\x7E]";

	private final EditText et;

	public LimitInputTextWatcher(EditText et) {
		this.et = et;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String str = editable.toString();
		String limited = str.replaceAll(LIMIT_REGEX, "");
		if (!limited.equals(str)) {
			// Removed while replacing, so the change made here does not come back to this method.
			et.removeTextChangedListener(this);
			editable.replace(0, editable.length(), limited);
			et.addTextChangedListener(this);
		}
	}
}
