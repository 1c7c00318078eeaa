package cn.valbetor.tiny.ui;

/**
 * Gives the Input the focus and shows the soft keyboard.
 */
class FocusTask implements Runnable {

	final Input input;

	FocusTask(Input input) {
		this.input = input;
	}

	@Override
	public void run() {
		input.editText.requestFocus();
		input.showSoftInput();
	}
}
