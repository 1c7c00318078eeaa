package cn.valbetor.tiny.css.render;

/**
 * Border of a box. Styles: -1 none, 0 solid, 1 dotted, 2 dashed. Widths are CSS numbers (dp).
 */
public class Border {

	public int topStyle, rightStyle, bottomStyle, leftStyle;

	public HexColor topColor, rightColor, bottomColor, leftColor;

	public Insets widths;

	/** One width for the whole border: the top width. */
	public final Width width = new Width();

	public class Width {

		public float getValue() {
			return widths == null ? 0 : widths.getTop();
		}
	}
}
