/*
 * Checks the cascade end to end: two sheets built by the lexer and parser are attached to a parsed
 * page. Each label's RenderState must then show which rule won and how lengths scale with
 * TinyContext.ratio. Sheet precedence follows the index given to setIndex, not the order of
 * addStyleSheet calls.
 */
package cn.valbetor.tiny.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.lexer.CssLexer;
import cn.valbetor.tiny.css.parser.CssParser;
import cn.valbetor.tiny.css.parser.StyleSheetBuilder;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.Insets;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/** A sheet parsed as StyleSheetListener does it styles a page's elements through StyleSheetRenderState. */
@RunWith(RobolectricTestRunner.class)
public class CascadeRenderTest {

	/**
	 * ratio is static, so the 2 set by the test is put back to 1 for other tests.
	 */
	@After
	public void resetRatio() {
		TinyContext.ratio = 1f;
	}

	/**
	 * Lexes, parses into a StyleSheetBuilder and tags the sheet with its cascade index.
	 */
	private static StyleSheet sheet(String css, int index) {
		CssLexer lexer = new CssLexer(css);
		lexer.tokenize();
		StyleSheetBuilder builder = new StyleSheetBuilder();
		new CssParser(lexer.getTokens(), builder).parse();
		StyleSheet styleSheet = builder.getStyleSheet();
		styleSheet.setIndex(index);
		return styleSheet;
	}

	@Test
	public void rulesCascadeIntoRenderValues() throws Exception {
		TinyContext.ratio = 2f;
		TmlDocument doc = new TmlDocument(null, new URI("file:/p.tml"));
		doc.parse("<page><vbox class='box'><label id='t' class='big' value='Hi' style='height: 30px'/>"
				+ "<label class='big' value='b'/><label value='c'/></vbox></page>");
		// a later sheet's rule of equal weight wins; id beats class beats tag whatever the order
		doc.addStyleSheet(sheet("#t { color: #ff0000 } .big { color: #0000ff; height: 10 } label { color: #123456 }", 2));
		// This sheet is added second but has index 1, so its plain label color #111111 loses to
		// index 2's label color #123456.
		doc.addStyleSheet(sheet("label { color: #111111; width: 100PX; border: 2px Dashed #ccc; margin: 1 2; margin-top: 5; "
				+ "font: bold 20px/1.5 'Sans'; background: #fff no-repeat } .box { text-align: Center } vbox label { height: 40 }", 1));
		TmlElement label = doc.getElementById("t");
		TmlElement[] labels = label.getParentNode().getChildNodes().toArray(new TmlElement[0]);
		RenderState rs = label.getRenderState();

		// #t beats .big and label for the first label; the second label gets .big's blue; the
		// third matches only label and gets #123456.
		assertEquals(0xFFFF0000, rs.getColor().getRGB());
		assertEquals(0xFF0000FF, labels[1].getRenderState().getColor().getRGB());
		assertEquals(0xFF123456, labels[2].getRenderState().getColor().getRGB());
		// style attribute beats rules; values set by script beat the style attribute
		assertEquals(60f, rs.getHeight().value, 0f);
		label.setStyle("height", "50");
		// setStyle's 50 times ratio 2 gives 100.
		assertEquals(100f, label.getRenderState().getHeight().value, 0f);
		// For the second label .big's 10 beats vbox label's 40, giving 20; the third has only vbox
		// label, so 40 times 2 gives 80.
		assertEquals(20f, labels[1].getRenderState().getHeight().value, 0f);
		assertEquals(80f, labels[2].getRenderState().getHeight().value, 0f);

		rs = label.getRenderState();
		CssLength width = rs.getWidth();
		// 100PX keeps unit 1 and doubles to 200 under ratio 2.
		assertEquals(1, width.unit);
		assertEquals(200f, width.value, 0f);
		Border border = rs.getBorder();
		// Dashed maps to style 2, and the shorthand's width and color reach each side checked; the
		// 2px width is not doubled by the ratio.
		assertEquals(2, border.topStyle);
		assertEquals(2f, border.widths.getLeft(), 0f);
		assertEquals(2f, border.width.getValue(), 0f);
		assertEquals(0xFFCCCCCC, border.bottomColor.getRGB());
		Insets margin = rs.getMarginInsets();
		// margin: 1 2 sets top and bottom to 1 and left and right to 2; the later margin-top: 5
		// then overrides top; none are doubled.
		assertEquals(5f, margin.getTop(), 0f);
		assertEquals(1f, margin.getBottom(), 0f);
		assertEquals(2f, margin.getLeft(), 0f);
		Font font = rs.getFont();
		// bold gives style 1, 20px doubles to 40, and the quotes around Sans are dropped.
		assertEquals(1, font.style);
		assertEquals(40f, font.getSize(), 0f);
		assertEquals("Sans", font.fontFace);
		// The background shorthand sets white and, with no url, leaves imageUri null.
		assertEquals(0xFFFFFFFF, rs.getBackgroundColor().getRGB());
		assertNull(rs.getBackground().imageUri);
		// text-align is inherited from the vbox
		assertEquals(1, rs.getTextAlign());
	}
}
