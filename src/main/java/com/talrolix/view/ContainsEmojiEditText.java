/*
 * An EditText that refuses text containing emoji characters, by appending one InputFilter to
 * whatever filters the view already has.
 */
package com.talrolix.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受Emoji表情输入的EditText
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// One matching char rejects the whole insertion, because returning "" replaces
				// every char from start to end. Pasting "ab" plus an emoji therefore inserts
				// nothing. Returning null keeps the input as typed.
				for (int i = start; i < end; i++) {
					if (isEmoji(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		setFilters(filters);
	}

	private static boolean isEmoji(char c) {
		// Any surrogate counts, so every character outside the 16-bit range is refused, along with
		// the range and the single code checked here.
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F;
	}
}
