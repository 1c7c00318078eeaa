package cn.valbetor.tiny;

/**
 * Native key access. Declaration only: no library is loaded.
 */
public class JNICall {
	public static native String get3DES();
}
