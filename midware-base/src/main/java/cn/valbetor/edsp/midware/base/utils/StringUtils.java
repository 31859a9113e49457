package cn.valbetor.edsp.midware.base.utils;

public class StringUtils {

	/**
	 * null or "" is empty; blanks are not.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
