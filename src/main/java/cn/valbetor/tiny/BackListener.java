package cn.valbetor.tiny;

/**
 * Told when a page goes back: "" closes the page, any other id unwinds to the page whose url
 * contains it.
 */
public interface BackListener {
	void onBack(String id);
}
