package welvevio.SuiShouJie;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

/**
 * Reads a plist dict of page file name to page name: each <key> with the <string> after it.
 */
public class PlistHandler extends DefaultHandler {

	private final HashMap<String, Object> mapResult = new HashMap<String, Object>();
	private final StringBuilder text = new StringBuilder();
	private String key;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("key".equals(qName)) {
			key = text.toString().trim();
		} else if ("string".equals(qName) && key != null) {
			mapResult.put(key, text.toString().trim());
			key = null;
		}
	}

	/** Never null: empty when nothing was parsed. */
	public HashMap<String, Object> getMapResult() {
		return mapResult;
	}
}
