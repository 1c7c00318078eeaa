package cn.valbetor.tiny.css;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one style sheet, in source order. The index (the linking element's index) orders the
 * sheets of a document. Kept in the serialize cache, so everything in it is Serializable.
 */
public class StyleSheet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private final List<Rule> rules = new ArrayList<Rule>();

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<Rule> getRules() {
		return rules;
	}
}
