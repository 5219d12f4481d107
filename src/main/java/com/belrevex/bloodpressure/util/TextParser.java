/*
 * Each append adds a run of text with its own pixel size and colour, and parse shows everything
 * appended so far, because the builder is never cleared.
 */
package com.belrevex.bloodpressure.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 拼接不同字号、颜色的文字，再一次设置到 TextView
 */
public class TextParser {

	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	/**
	 * @param size 字号（像素）
	 * @param color 颜色值
	 */
	public void append(String text, int size, int color) {
		// The run's spans cover the builder's old length up to its new one. For example, appending
		// "120" and then "mmHg" gives ranges 0-3 and 3-7.
		int start = builder.length();
		builder.append(text);
		int end = builder.length();
		// The span is exclusive at both ends, so text appended later never takes on this run's
		// size or colour.
		builder.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void parse(TextView textView) {
		textView.setText(builder);
	}
}
