package cn.valbetor.tiny.tml.dom.impl;

/**
 * A script element, inline or with a src. The document runs the scripts in document order once
 * every one has its text.
 */
public class ScriptElement extends TmlElement {

	String scriptText;
	boolean ready;

	ScriptElement(TmlDocument document, String name) {
		super(document, name);
	}

	/** The loaded text, or null when loading failed (the script is then skipped). */
	public void setScriptText(String text) {
		scriptText = text;
		ready = true;
		getOwnerDocument().runScripts();
	}
}
