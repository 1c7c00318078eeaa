package cn.valbetor.tiny;

/**
 * Receives activity results; data is the result Intent or null.
 */
public interface ResultListener {
	void onResult(int requestCode, int resultCode, Object data);
}
