package cn.valbetor.tiny;

/**
 * Told when a page has finished loading.
 */
public interface StateListener {
	void stateChanged(int state);
}
