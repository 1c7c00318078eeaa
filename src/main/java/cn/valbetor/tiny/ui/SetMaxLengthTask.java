package cn.valbetor.tiny.ui;

import android.text.InputFilter;

/**
 * Limits the Input's text to maxLength characters; a negative length lifts the limit.
 */
class SetMaxLengthTask implements Runnable {

	final Input input;
	final int maxLength;

	SetMaxLengthTask(Input input, int maxLength) {
		this.input = input;
		this.maxLength = maxLength;
	}

	@Override
	public void run() {
		input.maxLength = maxLength;
		input.editText.setFilters(maxLength < 0 ? new InputFilter[0]
				: new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
	}
}
