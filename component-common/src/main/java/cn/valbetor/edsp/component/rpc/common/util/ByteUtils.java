/*
 * Converts between an int and four big-endian bytes; e.g. 258 becomes 0, 0, 1, 2.
 */
package cn.valbetor.edsp.component.rpc.common.util;

/**
 * 整数与字节数组的转换，高位在前
 */
public class ByteUtils {

	public static byte[] int2Bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * 从offset起读取4个字节
	 */
	public static int bytes2Int(byte[] bytes, int offset) {
		// Masking with 0xff stops sign extension, so byte -1 contributes 255; offset + 3 must lie
		// inside the array.
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}
}
