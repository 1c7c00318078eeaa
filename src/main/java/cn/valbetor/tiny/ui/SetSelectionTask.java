package cn.valbetor.tiny.ui;

/**
 * Selects start..stop of the Input's text, clamped to its length.
 */
class SetSelectionTask implements Runnable {

	final Input input;
	final int start, stop;

	SetSelectionTask(Input input, int start, int stop) {
		this.input = input;
		this.start = start;
		this.stop = stop;
	}

	@Override
	public void run() {
		int length = input.editText.getText().length();
		input.editText.setSelection(Math.max(0, Math.min(start, length)), Math.max(0, Math.min(stop, length)));
	}
}
