/*
 * Represents one page element and links it to the page's style, script and widget. Style is
 * cascaded lazily from the document's sheets, the parent's cascaded style and the element's own
 * inline properties, then cached until restyle clears this element and its subtree. setAttribute
 * and setStyle always restyle, and changing an image's src after start also reloads the image.
 * Widget events (click, text change, embed events, appear) become script handlers through the
 * document's PageScript. A loaded link sheet reports back to the document so onload can proceed.
 */
package cn.valbetor.tiny.tml.dom.impl;

import android.graphics.Bitmap;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.AmBackground;
import cn.valbetor.tiny.css.render.Background;
import cn.valbetor.tiny.css.render.Background9;
import cn.valbetor.tiny.css.render.CSSProperties;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.css.render.StyleSheetRenderState;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.PageScript;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.ui.embed.Embed;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a page: attributes, children, cascaded style, its widget and its page events.
 */
public class TmlElement implements Element, TmlElementRenderer {

	public AmBackground amBackground;
	public Background background;
	public Background9 background9;
	public Embed embed;

	final TmlDocument document;
	final String name;
	/**
	 * LinkedHashMap keeps attributes in the order they were first set.
	 */
	final Map<String, String> attributes = new LinkedHashMap<String, String>();
	final List<TmlElement> children = new ArrayList<TmlElement>();
	final StringBuilder text = new StringBuilder();
	TmlElement parent;
	/**
	 * Position in document order; inline script names use it.
	 */
	int index;

	/**
	 * Inline properties set through setStyle, created on first use.
	 */
	private CSSProperties real;
	private CSSProperties cascaded;
	/**
	 * A flag rather than a null check, so a null cascade result is also cached.
	 */
	private boolean cascadeDone;
	private StyleSheetRenderState renderState;
	private Box renderable;

	TmlElement(TmlDocument document, String name) {
		this.document = document;
		this.name = name;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public TmlDocument getOwnerDocument() {
		return document;
	}

	@Override
	public String getNodeName() {
		return name;
	}

	@Override
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public TmlElement getParentNode() {
		return parent;
	}

	public List<TmlElement> getChildNodes() {
		return children;
	}

	public TinyContext getContext() {
		return document.getContext();
	}

	public String getTextContent() {
		return text.toString();
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
		// A new src loads only after start; before that, start loads images itself.
		if (this instanceof ImageElement && "src".equals(name) && value != null && document.getScript() != null) {
			document.loadImage((ImageElement) this);
		}
		// Every attribute change restyles this element and its subtree.
		restyle();
	}

	public CSSProperties getCSSProperties() {
		if (!cascadeDone) {
			// The parent's cascade is computed first, recursing up to the root, and the result is
			// kept until restyle.
			cascaded = CSSProperties.cascade(document.getStyleSheets(), this,
					parent == null ? null : parent.getCSSProperties(), getCSSPropertiesReal());
			cascadeDone = true;
		}
		return cascaded;
	}

	public CSSProperties getCSSPropertiesReal() {
		if (real == null) {
			real = new CSSProperties();
		}
		return real;
	}

	public void setStyle(String name, String value) {
		getCSSPropertiesReal().setPropertyValue(name, value);
		restyle();
	}

	public RenderState getRenderState() {
		if (renderState == null) {
			// Built on the parent's render state, so it must be dropped with the parent's; restyle
			// clears the whole subtree.
			renderState = new StyleSheetRenderState(
					parent == null ? null : (StyleSheetRenderState) parent.getRenderState(), this);
		}
		return renderState;
	}

	/** Drops the cached style of this element and its descendants and re-renders their widgets. */
	void restyle() {
		// Caches are cleared before the widget's restyle so any style it reads is recomputed.
		cascadeDone = false;
		cascaded = null;
		renderState = null;
		if (renderable != null) {
			renderable.restyle();
		}
		for (TmlElement child : children) {
			child.restyle();
		}
	}

	public Box getRenderable() {
		return renderable;
	}

	public void setRenderable(Box box) {
		renderable = box;
	}

	public void setBackgroundImage(Bitmap bitmap) {
		// With no background set up the bitmap is dropped, but the widget still repaints.
		if (background != null) {
			background.image = bitmap;
		}
		repaint();
	}

	public void setBackground9Image(Bitmap bitmap) {
		if (background9 != null) {
			background9.image = bitmap;
		}
		repaint();
	}

	public void setAmBackgroundImage(ArrayList<Bitmap> frames) {
		if (amBackground != null) {
			amBackground.frames = frames;
		}
		repaint();
	}

	private void repaint() {
		if (renderable != null) {
			renderable.invalidate();
		}
	}

	void runHandler(String attr, String event, Object... args) {
		PageScript script = document.getScript();
		// Handlers are skipped before start and after destory.
		if (script != null && !document.destroyed) {
			script.runHandler(this, attr, event, args);
		}
	}

	public void onClick() {
		// onclick runs before href is followed, so a handler that destroys the page stops the
		// navigation.
		runHandler("onclick", "click");
		String href = getAttribute("href");
		if (href != null && !document.destroyed) {
			try {
				getContext().open(new URI(href));
			} catch (Exception e) {
				TinyLog.e("TmlElement", "bad href " + href + ": " + e);
			}
		}
	}

	public void onTextChange(String text, int start, int delta) {
		// Text, start and delta become args, for example ["abc", 2, 1].
		runHandler("ontextchange", "textchange", text, start, delta);
	}

	public void onEmbedEvent(String name, Object[] args) {
		// args is passed as the varargs array itself, so its items become the handler's args.
		runHandler("onembedevent", name, args);
	}

	public void onDidAppear() {
		runHandler("ondidappear", "didappear");
	}

	@Override
	public void onStyleSheetLoaded(int status) {
		// The status is not used, so success and failure both release onload.
		document.styleSheetDone(this);
	}
}
