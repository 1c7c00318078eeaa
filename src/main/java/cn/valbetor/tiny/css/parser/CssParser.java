package cn.valbetor.tiny.css.parser;

import cn.valbetor.tiny.css.Selector;
import cn.valbetor.tiny.css.lexer.CssLexer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads CssLexer tokens into rules. Never throws on bad CSS: a rule with a selector it cannot read,
 * an at-rule ({@code @media} …), or a declaration without name or value is skipped and the rest is
 * kept. A block left open at the end of the text is closed there.
 */
public class CssParser {

	private static final Pattern PROPERTY = Pattern.compile("-?[a-z][a-z0-9-]*");

	private final List tokens;
	private final StyleSheetBuilder builder;
	private int pos;

	public CssParser(List tokens, StyleSheetBuilder builder) {
		this.tokens = tokens;
		this.builder = builder;
	}

	public void parse() {
		pos = 0;
		StringBuilder prelude = new StringBuilder();
		while (pos < tokens.size()) {
			Object token = tokens.get(pos++);
			if (token instanceof String) {
				prelude.append((String) token);
			} else if (token.equals('{')) {
				String text = prelude.toString().trim();
				prelude.setLength(0);
				List<Selector> selectors = text.startsWith("@") ? null : selectors(text);
				List<String[]> declarations = block();
				if (selectors != null) {
					builder.addRule(selectors, declarations);
				}
			} else {
				// ';' ends an at-rule statement (@import …) or garbage; a stray '}' ends nothing
				prelude.setLength(0);
			}
		}
	}

	private static List<Selector> selectors(String text) {
		List<Selector> selectors = new ArrayList<Selector>();
		try {
			for (String s : text.split(",")) {
				selectors.add(new Selector(s));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return selectors;
	}

	/** Reads declarations up to the '}' closing the block; a nested block is skipped with its declaration. */
	private List<String[]> block() {
		List<String[]> declarations = new ArrayList<String[]>();
		StringBuilder text = new StringBuilder();
		boolean bad = false;
		while (pos < tokens.size()) {
			Object token = tokens.get(pos++);
			if (token instanceof String) {
				text.append((String) token);
			} else if (token.equals('{')) {
				block();
				bad = true;
			} else {
				if (!bad) {
					addDeclaration(declarations, text.toString());
				}
				text.setLength(0);
				bad = false;
				if (token.equals('}')) {
					return declarations;
				}
			}
		}
		if (!bad) {
			addDeclaration(declarations, text.toString());
		}
		return declarations;
	}

	private static void addDeclaration(List<String[]> declarations, String text) {
		int colon = text.indexOf(':');
		if (colon < 0) {
			return;
		}
		String name = text.substring(0, colon).trim().toLowerCase();
		String value = text.substring(colon + 1).trim();
		if (PROPERTY.matcher(name).matches() && value.length() > 0) {
			declarations.add(new String[] {name, value});
		}
	}

	/** The declarations of a style attribute ("color: red; width: 10"). */
	public static List<String[]> parseDeclarations(String style) {
		CssLexer lexer = new CssLexer(style);
		lexer.tokenize();
		CssParser parser = new CssParser(lexer.getTokens(), null);
		return parser.block();
	}
}
