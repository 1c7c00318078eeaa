package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard and takes the focus from the Input.
 */
class BlurTask implements Runnable {

	final Input input;

	BlurTask(Input input) {
		this.input = input;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.editText.getWindowToken(), 0);
		input.editText.clearFocus();
	}
}
