/*
 * Turns page markup into a TmlElement tree in one pass over XML pull events. Each start tag makes
 * an element through create, numbers it in document order, copies its attributes and hangs it
 * under the current element, which it then becomes. Each end tag climbs back to the parent, and
 * text is appended to the current element.
 */
package cn.valbetor.tiny.tml.dom.impl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads a page (plain XML) into TmlElements. The page vocabulary is named here and nowhere else.
 */
public final class TmlParser {

	public static final String HBOX = "hbox";
	public static final String IMAGE = "image";
	public static final String TEXTBOX = "textbox";
	public static final String EMBED = "embed";
	public static final String PARAM = "param";
	public static final String LINK = "link";
	public static final String SCRIPT = "script";

	private TmlParser() {
	}

	/**
	 * image, textbox and script get their own element classes; any other name, unknown ones
	 * included, becomes a plain TmlElement.
	 */
	static TmlElement create(TmlDocument doc, String name) {
		if (IMAGE.equals(name)) {
			return new ImageElement(doc, name);
		}
		if (TEXTBOX.equals(name)) {
			return new InputElement(doc, name);
		}
		if (SCRIPT.equals(name)) {
			return new ScriptElement(doc, name);
		}
		return new TmlElement(doc, name);
	}

	/** Returns the root element; throws on markup that is not well-formed XML. */
	static TmlElement parse(TmlDocument doc, String text) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		TmlElement root = null;
		TmlElement cur = null;
		int index = 0;
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				TmlElement el = create(doc, parser.getName());
				el.index = index++;
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					el.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (cur == null) {
					root = el;
				} else {
					el.parent = cur;
					cur.children.add(el);
				}
				cur = el;
			} else if (type == XmlPullParser.END_TAG) {
				cur = cur.parent;
			} else if (type == XmlPullParser.TEXT && cur != null) {
				cur.text.append(parser.getText());
			}
		}
		// A document with no start tag at all leaves root null and is rejected.
		if (root == null) {
			throw new IllegalArgumentException("empty page");
		}
		return root;
	}
}
