package cn.valbetor.tiny;

/**
 * Settings of a Tiny instance; the static ones are shared by every instance in the process.
 */
public class TinyConfig {
	public static boolean progressable;
	public static int embedListId;
	public static int keystoreId = -1;
	/** Click debounce interval in ms. */
	public static long clickInterval;
	/** Shown when a page fails to load. */
	public static String requestErrorMsg;
	public static boolean USE_TINY_FRAME = false;
	public static boolean DEBUG_WITH_IDE;
	public static boolean ResourceEncrypted = false;
	public static boolean windowCancelable;

	public boolean lockable = false;
	public boolean externalFonts;
	public boolean disableDialog;
}
