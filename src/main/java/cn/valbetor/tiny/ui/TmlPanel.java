/*
 * Builds the page's view tree once, in the constructor. build walks the element tree depth first,
 * picks Image, Input, Label or Box for each element, restyles it and adds its children's views;
 * link, script and param elements, with their subtrees, get no view. The root box goes into the
 * scroll view at full width.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlParser;

/**
 * The root view of a page: builds one widget per element and scrolls when the page is taller
 * than the screen.
 */
public class TmlPanel extends ScrollView {

	public TmlPanel(TinyContext context, TmlDocument document) {
		super(context.context);
		// Stretches the root to at least the visible height when the page is shorter.
		setFillViewport(true);
		Box root = build(context, (TmlElement) document.getDocumentElement());
		if (root != null) {
			addView(root, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private static Box build(TinyContext tc, TmlElement el) {
		String name = el.getNodeName();
		if (TmlParser.LINK.equals(name) || TmlParser.SCRIPT.equals(name) || TmlParser.PARAM.equals(name)) {
			return null;
		}
		Context ctx = tc.context;
		Box box;
		if (TmlParser.IMAGE.equals(name)) {
			box = new Image(ctx, el);
		} else if (TmlParser.TEXTBOX.equals(name)) {
			box = new Input(ctx, el);
		} else if (el.getAttribute("value") != null && !TmlParser.EMBED.equals(name)) {
			box = new Label(ctx, el);
		} else {
			box = new Box(ctx, el);
		}
		box.restyle();
		// An embed's children are not built as views; EmbedManager reads its param children
		// instead.
		if (TmlParser.EMBED.equals(name)) {
			tc.getEmbedManager().build(ctx, el, box);
			return box;
		}
		for (TmlElement child : el.getChildNodes()) {
			Box c = build(tc, child);
			if (c != null) {
				box.addView(c, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		return box;
	}
}
