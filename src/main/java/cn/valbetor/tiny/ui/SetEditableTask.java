/*
 * Switches focusability, touch focus and the cursor of the Input's EditText together; turning
 * editing off also drops any current focus.
 */
package cn.valbetor.tiny.ui;

/**
 * Lets the user edit the Input, or not.
 */
class SetEditableTask implements Runnable {

	final Input input;
	final boolean enable;

	SetEditableTask(Input input, boolean enable) {
		this.input = input;
		this.enable = enable;
	}

	@Override
	public void run() {
		input.editText.setFocusable(enable);
		input.editText.setFocusableInTouchMode(enable);
		input.editText.setCursorVisible(enable);
		if (!enable) {
			input.editText.clearFocus();
		}
	}
}
