/*
 * Maps a type name onto an EditText input type and sets the Input's decimalDigits, which only
 * decimal sets to 2; null or unrecognised names give plain text.
 */
package cn.valbetor.tiny.ui;

import android.text.InputType;

/**
 * Sets the kind of text the Input takes: password, number, decimal (two decimals), phone, email
 * or text.
 */
class SetTypeTask implements Runnable {

	final Input input;
	final String type;

	SetTypeTask(Input input, String type) {
		this.input = input;
		this.type = type;
	}

	@Override
	public void run() {
		int inputType = InputType.TYPE_CLASS_TEXT;
		// Reset first so that leaving decimal drops the two-digit limit.
		input.decimalDigits = 0;
		if ("password".equals(type)) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if ("number".equals(type)) {
			inputType = InputType.TYPE_CLASS_NUMBER;
		} else if ("decimal".equals(type)) {
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			input.decimalDigits = 2;
		} else if ("phone".equals(type)) {
			inputType = InputType.TYPE_CLASS_PHONE;
		} else if ("email".equals(type)) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		input.editText.setInputType(inputType);
	}
}
