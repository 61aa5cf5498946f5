package com.calberio.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters for name fields. Each call adds its filter to those the EditText already has, so
 * the space filter and the special-character filter work together.
 */
public class EditTextInputUtils {

	/**
	 * Characters a file or folder name on the device may not hold.
	 */
	private static final String SPECIAL_CHARS = "\\/:*?\"<>|";

	/**
	 * Drops whitespace from typed or pasted text.
	 */
	public static void setEditTextInhibitInputSpace(EditText editText) {
		addFilter(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				return strip(source, start, end, false);
			}
		});
	}

	/**
	 * Drops characters that are not allowed in file names and emoji or other symbol characters.
	 */
	public static void setEditTextInhibitInputSpeChat(Context context, EditText editText) {
		addFilter(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				return strip(source, start, end, true);
			}
		});
	}

	/**
	 * Returns null to keep the input as it is, or the input without the unwanted characters.
	 */
	private static CharSequence strip(CharSequence source, int start, int end, boolean special) {
		StringBuilder sb = new StringBuilder();
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (special ? isSpecial(c) : Character.isWhitespace(c)) {
				changed = true;
			} else {
				sb.append(c);
			}
		}
		return changed ? sb.toString() : null;
	}

	private static boolean isSpecial(char c) {
		if (SPECIAL_CHARS.indexOf(c) >= 0 || Character.isSurrogate(c)) {
			return true;
		}
		int type = Character.getType(c);
		return type == Character.OTHER_SYMBOL || type == Character.CONTROL;
	}

	private static void addFilter(EditText editText, InputFilter filter) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}
}
