package cn.valbetor.tiny.tml.dom.impl;

/**
 * Told by StyleSheetListener when the style sheet an element links has finished.
 */
public interface TmlElementRenderer {

	/** status 0: loaded, 1: failed. */
	void onStyleSheetLoaded(int status);
}
