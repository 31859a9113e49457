/*
 * Turns a semicolon-separated IP list into a set and checks membership by exact string match.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * IP过滤规则
 * <br>
 * 规则为以分号分隔的IP。
 */
public class IpFilterUtil {

	/**
	 * 解析规则为IP集合
	 */
	public static Set<String> init(String ips) {
		// Entries are not trimmed, so "a; b" stores " b" with its space; a null ips throws
		// NullPointerException.
		return new HashSet<String>(Arrays.asList(ips.split(";")));
	}

	/**
	 * 集合含有ip时为true
	 */
	public static boolean checkLoginIP(String ip, Set<String> ipSet) {
		return ipSet.contains(ip);
	}
}
