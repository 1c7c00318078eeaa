package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Gives the Input its EditText at once, as its first child, since Input measures it; when run,
 * applies the element's value, hint, type and max length and wires the three listeners.
 */
class ShowSoftInputTask implements Runnable {

	final Input input;

	ShowSoftInputTask(Input input, Context context) {
		this.input = input;
		EditText editText = new EditText(context);
		input.editText = editText;
		editText.setBackground(null);
		editText.setPadding(0, 0, 0, 0);
		editText.setSingleLine(true);
		input.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void run() {
		EditText editText = input.editText;
		String value = input.element.getAttribute("value");
		if (value != null) {
			editText.setText(value);
			input.lastText = value;
		}
		editText.setHint(input.element.getAttribute("placeholder"));
		String type = input.element.getAttribute("type");
		if (type != null) {
			new SetTypeTask(input, type).run();
		}
		String maxLength = input.element.getAttribute("maxlength");
		if (maxLength != null) {
			new SetMaxLengthTask(input, Integer.parseInt(maxLength.trim())).run();
		}
		editText.setOnEditorActionListener(input.new EditorActionListener());
		editText.setOnFocusChangeListener(input.new FocusChangeListener());
		input.textWatcher = input.new TextChangeWatcher();
		editText.addTextChangedListener(input.textWatcher);
	}
}
