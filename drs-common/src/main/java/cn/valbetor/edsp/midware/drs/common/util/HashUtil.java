/*
 * Static FNV-1a hash over the key's UTF-8 bytes, held within 32 bits.
 */
package cn.valbetor.edsp.midware.drs.common.util;

import java.nio.charset.StandardCharsets;

public class HashUtil {

	/**
	 * 32位FNV-1a哈希，结果为非负的Long
	 * 
	 * @param key
	 * @return
	 */
	public static Long hash(String key) {
		long hash = 0x811c9dc5L;
		for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
			hash ^= (b & 0xff);
			// The mask after each multiply keeps only 32 bits; an empty key returns the start
			// value.
			hash = (hash * 0x01000193L) & 0xffffffffL;
		}
		return hash;
	}
}
