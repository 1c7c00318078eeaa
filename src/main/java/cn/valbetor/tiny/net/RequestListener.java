package cn.valbetor.tiny.net;

/**
 * Results of a Request, called on the main thread.
 */
public interface RequestListener {
	/** A cached object of a serialize request. */
	void onData(Object content);

	void onData(byte[] data, String mimeType);

	void onError(Object errorObject, Object... error);

	void onProgress(long progress);

	void onTransferred(long start, long end);
}
