/*
 * Finds this host's outward-facing IPv4 address once and caches it in a volatile field for later
 * calls.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * 本机地址
 */
public class NetUtils {

	private static volatile InetAddress localAddress;

	/**
	 * 本机对外的IPv4地址：主机名解析到的地址，不可用时取第一个非回环网卡地址，都没有时为127.0.0.1
	 */
	public static InetAddress getLocalAddress() {
		// Racing threads may each run the search, and whichever of them writes last is the value
		// kept.
		if (localAddress == null) {
			localAddress = findLocalAddress();
		}
		return localAddress;
	}

	public static String getLocalHost() {
		return getLocalAddress().getHostAddress();
	}

	private static InetAddress findLocalAddress() {
		try {
			InetAddress address = InetAddress.getLocalHost();
			if (isValid(address)) {
				return address;
			}
		} catch (UnknownHostException e) {
			// 继续查找网卡地址
		}
		try {
			// Interfaces are checked in the order the platform reports them, and the first address
			// found on an up interface that passes isValid is returned.
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (network.isUp()) {
					for (InetAddress address : Collections.list(network.getInetAddresses())) {
						if (isValid(address)) {
							return address;
						}
					}
				}
			}
		} catch (SocketException e) {
			// 使用回环地址
		}
		return InetAddress.getLoopbackAddress();
	}

	private static boolean isValid(InetAddress address) {
		return address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isAnyLocalAddress();
	}
}
