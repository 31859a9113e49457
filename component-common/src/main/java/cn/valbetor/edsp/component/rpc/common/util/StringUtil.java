/*
 * Concatenates a URL's protocol, host, port and path into one URI string; a null part becomes
 * "null".
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.midware.base.model.URL;

public class StringUtil {

	/**
	 * protocol://host:port/path
	 */
	public static String getUri(URL url) {
		return url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + "/" + url.getPath();
	}
}
