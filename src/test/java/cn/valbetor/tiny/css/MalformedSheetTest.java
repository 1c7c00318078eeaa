/*
 * Feeds broken and valid CSS through CssLexer and CssParser and checks which rules and
 * declarations survive. It also checks that a parsed sheet still matches elements after Java
 * serialization.
 */
package cn.valbetor.tiny.css;

import static org.junit.Assert.assertEquals;

import cn.valbetor.tiny.css.lexer.CssLexer;
import cn.valbetor.tiny.css.parser.CssParser;
import cn.valbetor.tiny.css.parser.StyleSheetBuilder;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MalformedSheetTest {

	private static StyleSheet parse(String css) {
		CssLexer lexer = new CssLexer(css);
		lexer.tokenize();
		StyleSheetBuilder builder = new StyleSheetBuilder();
		new CssParser(lexer.getTokens(), builder).parse();
		return builder.getStyleSheet();
	}

	/**
	 * Flattens every rule's declarations into name=value strings, in rule order.
	 */
	private static List<String> declarations(StyleSheet sheet) {
		List<String> list = new ArrayList<String>();
		for (Rule rule : sheet.getRules()) {
			for (String[] d : rule.declarations) {
				list.add(d[0] + "=" + d[1]);
			}
		}
		return list;
	}

	@Test
	public void badRulesAndDeclarationsAreSkipped() {
		// Survivors come only from b, e and f. The stray brace, :hover, @import, the @media block
		// and the c[x], d group leave nothing. Declarations lacking a name or value, or holding
		// braces, are dropped.
		StyleSheet sheet = parse("} a:hover { color: red } @import url(x.css); @media screen { b { color: red } }\n"
				+ "b { color; width: 10; : 3; height: 2 { x } ; top: 1 } c[x], d { left: 1 }"
				+ "/* open { */ e { background: url(data:a;b) } f { right: 'x;y' ; bottom: 4");
		// Semicolons inside url() and inside quotes stay part of the value, and the last
		// declaration needs no closing brace.
		assertEquals(List.of("width=10", "top=1", "background=url(data:a;b)", "right='x;y'", "bottom=4"),
				declarations(sheet));
		assertEquals(3, sheet.getRules().size());
		// An unclosed comment swallows the rest of the input, so no rule remains.
		assertEquals(0, parse("/* never closed { a { color: red }").getRules().size());
	}

	@Test
	public void sheetSurvivesSerialization() throws Exception {
		StyleSheet sheet = parse("vbox > .a#b, hbox c { color: #fff }");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(sheet);
		StyleSheet copy = (StyleSheet) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		Rule rule = copy.getRules().get(0);
		Element vbox = element("vbox", null, null);
		// x with id b, class a and a direct vbox parent matches the rule read back from the bytes,
		// yielding 10101.
		assertEquals(10101, rule.match(element("x", "b", vbox)));
		// With a div between x and vbox, the child combinator fails and match gives -1.
		assertEquals(-1, rule.match(element("x", "b", element("div", null, vbox))));
		assertEquals(List.of("color=#fff"), declarations(copy));
	}

	/**
	 * Minimal Element stub: only name, parent and the id and class attributes vary, and any
	 * element with an id also has the classes "z a".
	 */
	private static Element element(final String name, final String id, final Element parent) {
		return new Element() {
			public int getIndex() {
				return 0;
			}

			public TmlDocument getOwnerDocument() {
				return null;
			}

			public String getNodeName() {
				return name;
			}

			public String getAttribute(String attr) {
				return "id".equals(attr) ? id : "class".equals(attr) && id != null ? "z a" : null;
			}

			public Element getParentNode() {
				return parent;
			}
		};
	}
}
