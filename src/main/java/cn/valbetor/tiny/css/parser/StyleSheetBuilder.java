/*
 * Receives each rule CssParser reads and appends it to one StyleSheet in the order addRule is
 * called, so the sheet keeps the rules' source order.
 */
package cn.valbetor.tiny.css.parser;

import cn.valbetor.tiny.css.Rule;
import cn.valbetor.tiny.css.Selector;
import cn.valbetor.tiny.css.StyleSheet;

import java.util.List;

/**
 * Collects the rules the parser finds into a StyleSheet.
 */
public class StyleSheetBuilder {

	private final StyleSheet styleSheet = new StyleSheet();

	public void addRule(List<Selector> selectors, List<String[]> declarations) {
		styleSheet.getRules().add(new Rule(selectors, declarations));
	}

	public StyleSheet getStyleSheet() {
		return styleSheet;
	}
}
