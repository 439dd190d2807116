package com.brilara.utils.listener;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import java.text.DecimalFormatSymbols;

/**
 * Key listener for decimal numbers in locales whose decimal separator is not '.'. It accepts
 * digits, '.' and the locale's separator, and writes the locale's separator as '.', so the text
 * always parses with Double.parseDouble.
 */
public class DecimalKeyListener extends NumberKeyListener {

	private final char separator = new DecimalFormatSymbols().getDecimalSeparator();
	private final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', separator };

	@Override
	protected char[] getAcceptedChars() {
		return acceptedChars;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
		String text = (filtered != null ? filtered : source.subSequence(start, end)).toString();
		if (text.indexOf(separator) < 0) {
			return filtered;
		}
		return text.replace(separator, '.');
	}
}
