/*
 * Parses a selector string into parts stored right to left and matches elements by walking up the
 * tree. The constructor normalizes the spacing around >, splits on whitespace and scans the tokens
 * from the end, so the subject comes first. Each > marks the link between a part and the part on
 * its left. Matching checks the subject, then looks for the next part among the ancestors,
 * stopping at the parent for child links.
 */
package cn.valbetor.tiny.css;

import cn.valbetor.tiny.tml.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One selector: compound parts (tag, #id, .class, *) joined by descendant (space) or child (&gt;)
 * combinators. Specificity: ids 10000, classes 100, tags 1 each.
 */
public class Selector implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An optional tag or * followed by any run of #id and .class names; attributes, pseudo-classes
	 * or other syntax fail the match.
	 */
	private static final Pattern COMPOUND = Pattern.compile("([a-zA-Z][\\w-]*|\\*)?((?:[#.][\\w-]+)*)");
	private static final Pattern NAME = Pattern.compile("([#.])([\\w-]+)");

	/** Parts from the rightmost (the subject) to the left. */
	private final List<Part> parts = new ArrayList<Part>();
	public final int specificity;

	private static class Part implements Serializable {
		private static final long serialVersionUID = 1L;
		String tag;
		String id;
		final List<String> classes = new ArrayList<String>();
		/** Whether the part to the left must be the parent rather than any ancestor. */
		boolean child;
	}

	/**
	 * Throws IllegalArgumentException when the selector uses syntax that is not supported.
	 */
	public Selector(String text) {
		// Example: "ul>li .a" becomes "ul > li .a", giving the tokens ul, >, li and .a.
		String s = text.trim().replaceAll("\\s*>\\s*", " > ");
		if (s.length() == 0 || s.startsWith(">") || s.endsWith(">")) {
			throw new IllegalArgumentException("bad selector: " + text);
		}
		String[] tokens = s.split("\\s+");
		int spec = 0;
		boolean child = false;
		for (int i = tokens.length - 1; i >= 0; i--) {
			if (">".equals(tokens[i])) {
				// Two > in a row are rejected here, as is a > with no part to its right yet.
				if (child || parts.isEmpty()) {
					throw new IllegalArgumentException("bad selector: " + text);
				}
				child = true;
				continue;
			}
			Matcher m = COMPOUND.matcher(tokens[i]);
			if (!m.matches()) {
				throw new IllegalArgumentException("bad selector: " + text);
			}
			Part part = new Part();
			// * counts as no tag and adds nothing to specificity.
			if (m.group(1) != null && !"*".equals(m.group(1))) {
				part.tag = m.group(1);
				spec += 1;
			}
			Matcher n = NAME.matcher(m.group(2));
			while (n.find()) {
				if ("#".equals(n.group(1))) {
					// With several #ids only the last is kept, though each adds 10000; div#a.b.c
					// scores 1 + 10000 + 200 = 10201.
					part.id = n.group(2);
					spec += 10000;
				} else {
					part.classes.add(n.group(2));
					spec += 100;
				}
			}
			if (!parts.isEmpty()) {
				// The flag goes on the part already added to the right, since it describes that
				// part's link to this new one; in "ul > li" it is set on li.
				parts.get(parts.size() - 1).child = child;
			}
			child = false;
			parts.add(part);
		}
		specificity = spec;
	}

	public boolean matches(Element element) {
		return matches(element, 0);
	}

	private boolean matches(Element element, int i) {
		Part part = parts.get(i);
		if (!matchesPart(element, part)) {
			return false;
		}
		if (i == parts.size() - 1) {
			return true;
		}
		// A descendant link tries every ancestor up to the root; a child link tries only the
		// parent, then gives up.
		for (Element e = element.getParentNode(); e != null; e = e.getParentNode()) {
			if (matches(e, i + 1)) {
				return true;
			}
			if (part.child) {
				return false;
			}
		}
		return false;
	}

	private static boolean matchesPart(Element element, Part part) {
		if (part.tag != null && !part.tag.equalsIgnoreCase(element.getNodeName())) {
			return false;
		}
		if (part.id != null && !part.id.equals(element.getAttribute("id"))) {
			return false;
		}
		if (!part.classes.isEmpty()) {
			String attr = element.getAttribute("class");
			if (attr == null) {
				return false;
			}
			// Class names are compared case-sensitively, as is the id, while the tag comparison
			// above ignores case.
			List<String> classes = java.util.Arrays.asList(attr.trim().split("\\s+"));
			if (!classes.containsAll(part.classes)) {
				return false;
			}
		}
		return true;
	}
}
