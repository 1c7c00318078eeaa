package cn.valbetor.tiny.css;

import cn.valbetor.tiny.tml.dom.Element;

import java.io.Serializable;
import java.util.List;

/**
 * One rule: its comma-separated selectors and its declarations as written ({name, value} pairs).
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	public final List<Selector> selectors;
	public final List<String[]> declarations;

	public Rule(List<Selector> selectors, List<String[]> declarations) {
		this.selectors = selectors;
		this.declarations = declarations;
	}

	/** The highest specificity of the selectors matching the element, or -1 when none matches. */
	public int match(Element element) {
		int best = -1;
		for (Selector selector : selectors) {
			if (selector.specificity > best && selector.matches(element)) {
				best = selector.specificity;
			}
		}
		return best;
	}
}
