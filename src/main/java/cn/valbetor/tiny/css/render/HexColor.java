package cn.valbetor.tiny.css.render;

/**
 * An ARGB colour decoded from CSS text: #rgb, #rrggbb, #aarrggbb or a few colour names.
 */
public class HexColor {

	public static final HexColor TRANSPARENT = new HexColor(0);

	private static final String[] NAMES = {"black", "#000000", "white", "#ffffff", "red", "#ff0000",
			"green", "#008000", "blue", "#0000ff", "yellow", "#ffff00", "gray", "#808080", "grey", "#808080",
			"orange", "#ffa500", "transparent", "#00000000"};

	private final int argb;

	public HexColor(int argb) {
		this.argb = argb;
	}

	/**
	 * Throws NumberFormatException or IllegalArgumentException when the text is no colour.
	 */
	public static HexColor decode(String text) {
		String s = text.trim().toLowerCase();
		for (int i = 0; i < NAMES.length; i += 2) {
			if (NAMES[i].equals(s)) {
				s = NAMES[i + 1];
			}
		}
		if (!s.startsWith("#")) {
			throw new IllegalArgumentException("not a colour: " + text);
		}
		String hex = s.substring(1);
		if (hex.length() == 3) {
			hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
		}
		if (hex.length() == 6) {
			hex = "ff" + hex;
		} else if (hex.length() != 8) {
			throw new NumberFormatException("not a colour: " + text);
		}
		return new HexColor((int) Long.parseLong(hex, 16));
	}

	/** The colour as ARGB, alpha 0xFF when opaque. */
	public int getRGB() {
		return argb;
	}

	public int getAlpha() {
		return (argb >>> 24) & 0xFF;
	}

	public int getRed() {
		return (argb >> 16) & 0xFF;
	}

	public int getGreen() {
		return (argb >> 8) & 0xFF;
	}

	public int getBlue() {
		return argb & 0xFF;
	}
}
