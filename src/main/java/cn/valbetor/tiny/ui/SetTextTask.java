package cn.valbetor.tiny.ui;

/**
 * Sets the Input's text from the page without firing its change events.
 */
class SetTextTask implements Runnable {

	final Input input;
	final String text;

	SetTextTask(Input input, String text) {
		this.input = input;
		this.text = text;
	}

	@Override
	public void run() {
		input.editText.removeTextChangedListener(input.textWatcher);
		input.editText.setText(text);
		input.lastText = text == null ? "" : text;
		input.element.setAttribute("value", text);
		input.editText.addTextChangedListener(input.textWatcher);
	}
}
