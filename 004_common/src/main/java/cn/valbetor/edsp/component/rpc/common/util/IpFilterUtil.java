package cn.valbetor.edsp.component.rpc.common.util;

import java.util.HashSet;
import java.util.Set;

/**
 * IP过滤规则
 * <br>
 * 规则以分号分隔，每条为一个IP（192.168.1.10）、带通配符的IP（192.168.1.*）或末段范围（192.168.1.10-20）。
 */
public class IpFilterUtil {

	/**
	 * 解析规则，范围展开为逐个IP，通配符保留
	 */
	public static Set<String> init(String ips) {
		Set<String> ipSet = new HashSet<String>();
		for (String rule : ips.split(";")) {
			rule = rule.trim();
			int dash = rule.indexOf('-');
			if (dash < 0) {
				if (rule.length() > 0) {
					ipSet.add(rule);
				}
				continue;
			}
			String prefix = rule.substring(0, rule.lastIndexOf('.', dash) + 1);
			int from = Integer.parseInt(rule.substring(prefix.length(), dash));
			int to = Integer.parseInt(rule.substring(dash + 1));
			for (int i = from; i <= to; i++) {
				ipSet.add(prefix + i);
			}
		}
		return ipSet;
	}

	/**
	 * ip与任一规则相符时为true，*匹配一段
	 */
	public static boolean checkLoginIP(String ip, Set<String> ipSet) {
		if (ip == null || ipSet == null) {
			return false;
		}
		if (ipSet.contains(ip)) {
			return true;
		}
		String[] parts = ip.split("\\.");
		for (String rule : ipSet) {
			String[] ruleParts = rule.split("\\.");
			if (ruleParts.length != parts.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < parts.length && match; i++) {
				match = "*".equals(ruleParts[i]) || ruleParts[i].equals(parts[i]);
			}
			if (match) {
				return true;
			}
		}
		return false;
	}
}
