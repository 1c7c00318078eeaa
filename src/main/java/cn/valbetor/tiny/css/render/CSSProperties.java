/*
 * Stores one element's CSS values as normalized strings in a map and computes them by cascade.
 * setPropertyValue first turns a value into normalized tokens. It then routes shorthands (border,
 * border-top, background, font) and single sides (margin-left, border-top-color) into the stored
 * longhand or four-value forms, and stores any other name as given. cascade builds a fresh
 * instance for each element in this order: inherited names copied from the parent's result,
 * matching rules from lowest specificity up so later ones overwrite, the style attribute, and
 * finally the values of own copied as stored.
 */
package cn.valbetor.tiny.css.render;

import cn.valbetor.tiny.css.Rule;
import cn.valbetor.tiny.css.StyleSheet;
import cn.valbetor.tiny.css.parser.CssParser;
import cn.valbetor.tiny.tml.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One element's CSS property values, in the forms StyleSheetRenderState reads: shorthands expanded
 * (border, background, font; margin and padding kept as 1-4 value shorthands), "px" dropped, runs of
 * spaces collapsed, keywords lower case, url() without quotes. A getter returns null when unset.
 */
public class CSSProperties {

	/** Inherited by the cascade; color and font are inherited by StyleSheetRenderState itself. */
	private static final List<String> INHERITED = Arrays.asList("text-align", "line-height", "visibility",
			"text-shadow", "text-decoration", "cursor-color");
	/** Values whose case matters. */
	private static final List<String> CASE_KEPT = Arrays.asList("font-family", "animation", "audio",
			"audio-play", "vibration", "loop");
	private static final List<String> SIDES = Arrays.asList("top", "right", "bottom", "left");
	private static final List<String> BORDER_STYLES = Arrays.asList("none", "hidden", "solid", "dotted",
			"dashed", "double", "groove", "ridge", "inset", "outset");
	private static final List<String> REPEATS = Arrays.asList("repeat", "no-repeat", "repeat-x", "repeat-y");
	private static final List<String> POSITIONS = Arrays.asList("left", "right", "top", "bottom", "center");
	/**
	 * Case-insensitive bare number with optional px and %: "12", "-1.5PX", ".5" and "50%" match,
	 * while "12em" or "1e3" do not.
	 */
	private static final Pattern NUMBER = Pattern.compile("(?i)[-+]?(\\d+\\.?\\d*|\\.\\d+)(px)?(%)?");
	/**
	 * Only tokens of letters and hyphens count as keywords, so "#FFF", numbers and url(...) never
	 * have their case changed.
	 */
	private static final Pattern KEYWORD = Pattern.compile("[a-zA-Z][a-zA-Z-]*");

	private final HashMap<String, String> values = new HashMap<String, String>();

	public String getAlign() { return values.get("align"); }
	public String getVAlign() { return values.get("valign"); }
	public String getBackgroundColor() { return values.get("background-color"); }
	public String getBackgroundImage() { return values.get("background-image"); }
	public String getBackgroundPosition() { return values.get("background-position"); }
	public String getBackgroundFit() { return values.get("background-fit"); }
	public String getBackground9Image() { return values.get("background9-image"); }
	public String getBackgroundAm() { return values.get("background-am"); }
	public String getBorderWidth() { return values.get("border-width"); }
	public String getBorderStyle() { return values.get("border-style"); }
	public String getBorderColor() { return values.get("border-color"); }
	public String getBorderRadius() { return values.get("border-radius"); }
	public String getTop() { return values.get("top"); }
	public String getLeft() { return values.get("left"); }
	public String getRight() { return values.get("right"); }
	public String getBottom() { return values.get("bottom"); }
	public String getWidth() { return values.get("width"); }
	public String getHeight() { return values.get("height"); }
	public String getMaxWidth() { return values.get("max-width"); }
	public String getMaxHeight() { return values.get("max-height"); }
	public String getLineHeight() { return values.get("line-height"); }
	public String getMargin() { return values.get("margin"); }
	public String getPadding() { return values.get("padding"); }
	public String getColor() { return values.get("color"); }
	public String getFontFamily() { return values.get("font-family"); }
	public String getFontStyle() { return values.get("font-style"); }
	public String getFontSize() { return values.get("font-size"); }
	public String getTextAlign() { return values.get("text-align"); }
	public String getTextDecoration() { return values.get("text-decoration"); }
	public String getTextShadow() { return values.get("text-shadow"); }
	public String getBoxShadow() { return values.get("box-shadow"); }
	public String getDisplay() { return values.get("display"); }
	public String getFloat() { return values.get("float"); }
	public String getPosition() { return values.get("position"); }
	public String getVisibility() { return values.get("visibility"); }
	public String getZIndex() { return values.get("z-index"); }
	public String getOpacity() { return values.get("opacity"); }
	public String getAnimation() { return values.get("animation"); }
	public String getPivot() { return values.get("pivot"); }
	public String getAudio() { return values.get("audio"); }
	public String getAudioPlay() { return values.get("audio-play"); }
	public String getVibration() { return values.get("vibration"); }
	public String getLoop() { return values.get("loop"); }
	public String getCursorColor() { return values.get("cursor-color"); }

	/** repeat 0, no-repeat 1, repeat-x 2, repeat-y 3; unset is repeat, as in CSS. */
	public int getBackgroundRepeat() {
		// List.indexOf returns -1 for an unset (null) or unknown value, which maps to 0, repeat.
		int i = REPEATS.indexOf(values.get("background-repeat"));
		return i < 0 ? 0 : i;
	}

	/**
	 * Sets one property as written in CSS; a shorthand sets its parts, a side of margin, padding or
	 * border is merged into the four-value form. A null or empty value removes the property.
	 */
	public void setPropertyValue(String name, String value) {
		// The name is lowercased so that side and shorthand detection, and the map keys, work for
		// "Margin-Top" as well.
		name = name.trim().toLowerCase();
		String[] tokens = normalize(name, value == null ? "" : value);
		String v = join(tokens, 0, tokens.length);
		// Hyphen split used for side detection, e.g. "border-top-color" gives [border, top,
		// color]; "border-width" has no side in parts[1] and falls through to the plain put.
		String[] parts = name.split("-");
		if (name.equals("border") || (parts.length == 2 && name.startsWith("border-") && SIDES.contains(parts[1]))) {
			String width = null, style = null, color = null;
			// Each token is classed by shape: a number is the width, a border-style keyword is the
			// style, and anything else is the colour; a later token of the same kind replaces an
			// earlier one.
			for (String t : tokens) {
				if (NUMBER.matcher(t).matches()) {
					width = t;
				} else if (BORDER_STYLES.contains(t)) {
					style = t;
				} else {
					color = t;
				}
			}
			// A width or colour without a style implies solid, e.g. "border: 1px red" gives 1,
			// solid, red; "border: 0" gives width 0 with style solid.
			if (style == null && (width != null || color != null)) {
				style = "solid";
			}
			// A style without a width gets 0 for none or hidden, else 3, e.g. "border: dashed"
			// gives width 3.
			if (width == null && style != null) {
				width = "none".equals(style) || "hidden".equals(style) ? "0" : "3";
			}
			if (name.equals("border")) {
				// "border: none" resolves to width 0 and style none, and all three are cleared, so
				// the getters return null just as when nothing was set.
				if ("0".equals(width) && ("none".equals(style) || "hidden".equals(style))) {
					width = style = color = null;
				}
				// put removes on null, so a part left out of the shorthand also wipes what an
				// earlier rule set for it.
				put("border-width", width);
				put("border-style", style);
				put("border-color", color);
			} else {
				// A one-side shorthand fills missing parts with 0, none and black. On an empty
				// map, "border-left: 2 dotted" stores widths "0 0 0 2", styles "none none none
				// dotted" and colours "#000000" four times.
				putSide("border-width", parts[1], width == null ? "0" : width, "0");
				putSide("border-style", parts[1], style == null ? "none" : style, "none");
				putSide("border-color", parts[1], color == null ? "#000000" : color, color == null ? "#000000" : color);
			}
		} else if (parts.length == 3 && parts[0].equals("border") && SIDES.contains(parts[1])) {
			// Other sides default to 0 for width and none for style, but take the same value
			// otherwise, so "border-top-color: red" on an empty map stores "red red red red".
			putSide("border-" + parts[2], parts[1], v, parts[2].equals("width") ? "0" : parts[2].equals("style") ? "none" : v);
		} else if (parts.length == 2 && (parts[0].equals("margin") || parts[0].equals("padding")) && SIDES.contains(parts[1])) {
			// "margin-left: 5" with no margin set stores "0 0 0 5".
			putSide(parts[0], parts[1], v, "0");
		} else if (name.equals("background")) {
			String image = null, repeat = null, color = null, position = null;
			// Example: "#fff url(a.png) no-repeat left top" gives colour #fff, image url(a.png),
			// repeat no-repeat and position "left top"; any other token, a number included, ends
			// up as the colour.
			for (String t : tokens) {
				if (t.startsWith("url(") || t.equals("none")) {
					image = t;
				} else if (REPEATS.contains(t)) {
					repeat = t;
				} else if (POSITIONS.contains(t)) {
					position = position == null ? t : position + " " + t;
				} else {
					color = t;
				}
			}
			// Parts missing from the shorthand are removed, overriding longhands set by earlier
			// rules.
			put("background-color", color);
			put("background-image", image);
			put("background-repeat", repeat);
			put("background-position", position);
		} else if (name.equals("font")) {
			String style = null, size = null, family = null;
			// Trace "italic 12px/1.5 'Droid Sans'": italic is the style, "12px/1.5" gives size 12
			// with the part after '/' dropped, and the remaining tokens joined give family "Droid
			// Sans". The loop stops once family is set. Without a number, size and family stay
			// null and are removed. An unquoted family such as Arial was already lowercased by
			// normalize, because "font" is not in CASE_KEPT.
			for (int i = 0; i < tokens.length && family == null; i++) {
				if (size == null && (tokens[i].equals("bold") || tokens[i].equals("italic"))) {
					style = tokens[i];
				} else if (size == null && NUMBER.matcher(tokens[i].split("/")[0]).matches()) {
					size = tokens[i].split("/")[0].replaceAll("(?i)px", "");
				} else if (size != null) {
					family = join(tokens, i, tokens.length).replaceAll("[\"']", "");
				}
			}
			put("font-style", style);
			put("font-size", size);
			put("font-family", family);
		} else {
			// Only font-family has its quotes stripped here; the other names keep the normalized
			// value as it is.
			put(name, name.equals("font-family") ? v.replaceAll("[\"']", "") : v);
		}
	}

	private void put(String name, String value) {
		// Null or empty always means unset, so the getters return null rather than "".
		if (value == null || value.length() == 0) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	/** Merges one side into the four-value form of name; the other sides keep theirs or take def. */
	private void putSide(String name, String side, String value, String def) {
		// An existing 1-4 value form is expanded by the CSS rule: one value for all sides, two for
		// top/bottom and right/left, three with left copying right. Old "1 2" becomes [1, 2, 1,
		// 2], and setting left to 5 stores "1 2 1 5".
		String[] four = {def, def, def, def};
		String old = values.get(name);
		if (old != null) {
			String[] t = old.split(" ");
			int n = t.length;
			four = new String[] {t[0], t[n > 1 ? 1 : 0], t[n > 2 ? 2 : 0], t[n > 3 ? 3 : n > 1 ? 1 : 0]};
		}
		// An empty value puts def on that side instead of leaving a blank slot in the joined
		// string.
		four[SIDES.indexOf(side)] = value.length() == 0 ? def : value;
		values.put(name, join(four, 0, 4));
	}

	/** Trims, collapses spaces, drops "px", !important and quotes in url(), lowercases keywords. */
	private static String[] normalize(String name, String value) {
		// Example: "10PX   !important" becomes "10PX" here and "10" in the token loop below.
		String v = value.trim().replaceAll("(?i)\\s*!\\s*important$", "").replaceAll("\\s+", " ");
		// no spaces inside parentheses, so each function is one token
		v = v.replaceAll("\\(\\s+", "(").replaceAll("\\s+\\)", ")").replaceAll("\\s*,\\s*(?=[^()]*\\))", ",");
		if (v.length() == 0) {
			return new String[0];
		}
		String[] tokens = v.split(" ");
		for (int i = 0; i < tokens.length; i++) {
			String t = tokens[i];
			if (t.startsWith("url(") && t.endsWith(")")) {
				// Strips one leading and one trailing quote inside url(), so url('a.png') becomes
				// url(a.png).
				tokens[i] = "url(" + t.substring(4, t.length() - 1).replaceAll("^[\"']|[\"']$", "") + ")";
			} else if (NUMBER.matcher(t).matches()) {
				// Only the unit is dropped: "12PX" becomes "12", and "50%" stays "50%".
				tokens[i] = t.replaceAll("(?i)px", "");
			} else if (KEYWORD.matcher(t).matches() && !CASE_KEPT.contains(name)) {
				tokens[i] = t.toLowerCase();
			}
		}
		return tokens;
	}

	private static String join(String[] tokens, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(i > from ? " " : "").append(tokens[i]);
		}
		return sb.toString();
	}

	/**
	 * The cascaded properties of element: inherited values of parentCascaded, then the matching rules
	 * of the sheets (by specificity, then sheet and source order), then the element's style attribute,
	 * then own (values set by script).
	 */
	public static CSSProperties cascade(List<StyleSheet> sheetsInIndexOrder, Element element,
			CSSProperties parentCascaded, CSSProperties own) {
		CSSProperties result = new CSSProperties();
		if (parentCascaded != null) {
			for (String name : INHERITED) {
				// Only INHERITED names are copied; a name the parent lacks puts null, which leaves
				// no entry.
				result.put(name, parentCascaded.values.get(name));
			}
		}
		final List<Object[]> matched = new ArrayList<Object[]>();
		if (sheetsInIndexOrder != null) {
			for (StyleSheet sheet : sheetsInIndexOrder) {
				for (Rule rule : sheet.getRules()) {
					// A negative result from Rule.match counts as no match; zero and above is the
					// rule's specificity.
					int specificity = rule.match(element);
					if (specificity >= 0) {
						matched.add(new Object[] {specificity, rule});
					}
				}
			}
		}
		// a stable sort keeps source order among equal specificities
		Collections.sort(matched, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				// Ascending order, so the most specific rule is applied last and wins.
				return (Integer) a[0] - (Integer) b[0];
			}
		});
		for (Object[] m : matched) {
			// Each declaration goes through setPropertyValue, so a shorthand in a later rule
			// overwrites longhands from earlier ones.
			result.setAll(((Rule) m[1]).declarations);
		}
		String style = element.getAttribute("style");
		if (style != null) {
			// The style attribute is applied after every sheet rule, whatever their specificity.
			result.setAll(CssParser.parseDeclarations(style));
		}
		if (own != null) {
			// putAll copies own's stored strings directly, without setPropertyValue, replacing
			// same-named entries whole.
			result.values.putAll(own.values);
		}
		return result;
	}

	private void setAll(List<String[]> declarations) {
		for (String[] d : declarations) {
			setPropertyValue(d[0], d[1]);
		}
	}
}
