/*
 * Holds a parsed page and drives its loading. parse builds the tree, and start then creates the
 * PageScript. start walks the tree in document order to request linked style sheets and images and
 * to list script elements, then gives each script its text, either inline or through the context's
 * loader. Load results (ScriptElement.setScriptText, styleSheetDone) re-enter runScripts, which
 * runs scripts strictly in list order. After the last script has run and no sheet is pending,
 * runScripts fires the root's onload once. destory stops further scripts and releases the script
 * and every widget.
 */
package cn.valbetor.tiny.tml.dom.impl;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.StyleSheet;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.PageScript;
import cn.valbetor.tiny.tml.dom.Element;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A parsed page: its element tree, style sheets and script. start() loads what the page links
 * and runs its scripts in document order, then the root's onload handler.
 */
public class TmlDocument {

	private final TinyContext context;
	private final URI baseURI;
	private final List<StyleSheet> styleSheets = new ArrayList<StyleSheet>();
	private final List<ScriptElement> scripts = new ArrayList<ScriptElement>();
	/**
	 * Link elements whose sheet is still loading; onload waits until this is empty.
	 */
	private final Set<TmlElement> pendingSheets = new HashSet<TmlElement>();
	private TmlElement root;
	private PageScript script;
	/**
	 * Index of the next script to run; every script before it has run or been skipped.
	 */
	private int scriptsRun;
	/**
	 * Makes onload fire at most once.
	 */
	private boolean loaded;
	/**
	 * Package-visible so TmlElement can skip handlers and links after destory.
	 */
	boolean destroyed;

	public TmlDocument(TinyContext context, URI baseURI) {
		this.context = context;
		this.baseURI = baseURI;
	}

	public void parse(String text) throws Exception {
		root = TmlParser.parse(this, text);
	}

	public URI getBaseURI() {
		return baseURI;
	}

	public Element getDocumentElement() {
		return root;
	}

	public TinyContext getContext() {
		return context;
	}

	public TmlElement getElementById(String id) {
		return root == null ? null : find(root, id);
	}

	private static TmlElement find(TmlElement el, String id) {
		// Depth-first, parent before children, so the first match in document order wins.
		if (id.equals(el.getAttribute("id"))) {
			return el;
		}
		for (TmlElement child : el.children) {
			TmlElement found = find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public void addStyleSheet(StyleSheet sheet) {
		int i = 0;
		// Inserts after every sheet with an equal or lower index, keeping the list sorted and
		// equal indexes in arrival order; indexes [1, 5] plus a new 3 give [1, 3, 5].
		while (i < styleSheets.size() && styleSheets.get(i).getIndex() <= sheet.getIndex()) {
			i++;
		}
		styleSheets.add(i, sheet);
		// A sheet added after parsing restyles the whole tree so cached cascades are rebuilt.
		if (root != null) {
			root.restyle();
		}
	}

	public List<StyleSheet> getStyleSheets() {
		return styleSheets;
	}

	public PageScript getScript() {
		return script;
	}

	public void start() {
		// Created first: runScripts and TmlElement.runHandler both return early while it is null.
		script = new PageScript(context, this);
		collect(root);
		// Inline scripts are marked ready at once; src scripts wait for the loader. A src that is
		// not a valid URI gets null text, so it is skipped instead of blocking the scripts after
		// it.
		for (ScriptElement el : new ArrayList<ScriptElement>(scripts)) {
			String src = el.getAttribute("src");
			if (src == null) {
				el.setScriptText(el.getTextContent());
			} else {
				try {
					context.loadScript(new URI(src), el);
				} catch (Exception e) {
					TinyLog.e("TmlDocument", "bad script src " + src + ": " + e);
					el.setScriptText(null);
				}
			}
		}
		// Covers a page with no scripts, which gets onload here if no sheet is pending.
		runScripts();
	}

	private void collect(TmlElement el) {
		String name = el.getNodeName();
		if (TmlParser.LINK.equals(name) && "stylesheet".equals(el.getAttribute("rel"))
				&& el.getAttribute("href") != null) {
			try {
				URI href = new URI(el.getAttribute("href"));
				// Added before the request so styleSheetDone can remove it even when called during
				// loadStyleSheet.
				pendingSheets.add(el);
				context.loadStyleSheet(href, el);
			} catch (Exception e) {
				// A malformed href does not hold back onload.
				pendingSheets.remove(el);
				TinyLog.e("TmlDocument", "bad style sheet href: " + e);
			}
		} else if (el instanceof ImageElement && el.getAttribute("src") != null) {
			loadImage((ImageElement) el);
		} else if (el instanceof ScriptElement) {
			scripts.add((ScriptElement) el);
		}
		for (TmlElement child : el.children) {
			collect(child);
		}
	}

	void loadImage(ImageElement el) {
		try {
			context.loadImage(new URI(el.getAttribute("src")), el);
		} catch (Exception e) {
			TinyLog.e("TmlDocument", "bad image src: " + e);
		}
	}

	void styleSheetDone(TmlElement link) {
		pendingSheets.remove(link);
		runScripts();
	}

	/** Runs the scripts that are ready in document order; when all ran and sheets are in, onload. */
	void runScripts() {
		if (script == null || destroyed) {
			return;
		}
		// Stops at the first script still loading, even if later ones are ready, so document order
		// holds.
		while (scriptsRun < scripts.size() && scripts.get(scriptsRun).ready) {
			ScriptElement el = scripts.get(scriptsRun++);
			if (el.scriptText != null) {
				String src = el.getAttribute("src");
				// Inline scripts are named by the base URI plus #script and their index, for error
				// messages.
				script.execute(el.scriptText, src != null ? src : baseURI + "#script" + el.index);
			}
		}
		if (!loaded && scriptsRun == scripts.size() && pendingSheets.isEmpty()) {
			loaded = true;
			root.runHandler("onload", "load");
		}
	}

	public void destory() {
		// From here on runScripts and element handlers do nothing.
		destroyed = true;
		if (script != null) {
			script.release();
		}
		if (root != null) {
			release(root);
		}
	}

	private static void release(TmlElement el) {
		if (el.getRenderable() != null) {
			el.getRenderable().release();
			el.setRenderable(null);
		}
		for (TmlElement child : el.children) {
			release(child);
		}
	}
}
