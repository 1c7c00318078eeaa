package cn.valbetor.tiny.net;

/**
 * Process-wide network and resource settings.
 */
public class NetClientConfig {
	/** Inserted before the extension of png/jpg override names, e.g. "@2x". */
	public static String resSuffix = "";
	/** The screen's density, set by Tiny. */
	public static int densityDpi;
	/** The density the bundled images are drawn for. */
	public static int resDensityDpi;
	public static boolean fileCache;
}
