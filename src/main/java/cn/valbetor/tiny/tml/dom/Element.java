package cn.valbetor.tiny.tml.dom;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

/**
 * A node of a Tiny page. Unlike org.w3c.dom, its document's base is a java.net.URI.
 */
public interface Element {

	/** Position in document order. */
	int getIndex();

	TmlDocument getOwnerDocument();

	String getNodeName();

	String getAttribute(String name);

	Element getParentNode();
}
