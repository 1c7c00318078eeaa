package cn.valbetor.tiny.util;

/**
 * Decoding of encrypted resources is not available: every call refuses.
 */
public class ThreeDes {
	public static byte[] decryptMode(byte[] key, byte[] data) {
		throw new UnsupportedOperationException("encrypted resources are not supported");
	}
}
