package cn.valbetor.tiny.css.lexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits CSS text into tokens: the Characters '{', '}' and ';', and Strings holding the text between
 * them. Comments are dropped; quoted strings are kept whole, and ';' inside parentheses stays text.
 * A string left open ends at the end of its line. Never throws.
 */
public class CssLexer {

	private final String css;
	private final List<Object> tokens = new ArrayList<Object>();

	public CssLexer(String css) {
		this.css = css == null ? "" : css;
	}

	public void tokenize() {
		tokens.clear();
		StringBuilder text = new StringBuilder();
		int parens = 0;
		int n = css.length();
		for (int i = 0; i < n; i++) {
			char c = css.charAt(i);
			if (c == '/' && i + 1 < n && css.charAt(i + 1) == '*') {
				int end = css.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 1;
				text.append(' ');
			} else if (c == '"' || c == '\'') {
				int j = i + 1;
				while (j < n && css.charAt(j) != c && css.charAt(j) != '\n') {
					j += css.charAt(j) == '\\' ? 2 : 1;
				}
				j = Math.min(j, n - 1);
				text.append(css, i, j + 1);
				i = j;
			} else if (c == '{' || c == '}' || (c == ';' && parens == 0)) {
				flush(text);
				tokens.add(c);
				parens = 0;
			} else {
				if (c == '(') {
					parens++;
				} else if (c == ')' && parens > 0) {
					parens--;
				}
				text.append(c);
			}
		}
		flush(text);
	}

	private void flush(StringBuilder text) {
		if (text.toString().trim().length() > 0) {
			tokens.add(text.toString());
		}
		text.setLength(0);
	}

	public List<Object> getTokens() {
		return tokens;
	}
}
