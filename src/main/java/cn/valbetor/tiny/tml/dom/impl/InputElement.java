package cn.valbetor.tiny.tml.dom.impl;

/**
 * A text field element. Its value is kept in the "value" attribute.
 */
public class InputElement extends TmlElement {

	InputElement(TmlDocument document, String name) {
		super(document, name);
	}

	public String getValue() {
		return getAttribute("value");
	}

	public void setValue(String value) {
		attributes.put("value", value);
		runHandler("onchange", "change", value);
	}

	public void onfocus() {
		runHandler("onfocus", "focus");
	}

	public void onblur() {
		runHandler("onblur", "blur");
	}
}
