package cn.valbetor.edsp.midware.base.model;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * 服务地址及参数，形如 protocol://host:port/path?key=value&amp;key=value
 * <br>
 * 不可变：setXxx、addParameter 均返回新的URL。参数值为null的项不保存。
 */
public class URL {

	/**
	 * Charset used by encode and decode.
	 */
	private static final String ENCODING = "UTF-8";

	private final String protocol;

	private final String host;

	private final int port;

	private final String path;

	/**
	 * Built in the constructor; never null, possibly empty.
	 */
	private final Map<String, String> parameters;

	public URL(String protocol, String host, int port) {
		// The cast selects the Map constructor, since a bare null would fit the String[] one too.
		this(protocol, host, port, null, (Map<String, String>) null);
	}

	/**
	 * pairs holds alternating name, value entries.
	 */
	public URL(String protocol, String host, int port, String path, String[] pairs) {
		this(protocol, host, port, path, toMap(pairs));
	}

	public URL(String protocol, String host, int port, String path, Map<String, String> parameters) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
		// A new map, so later changes to the caller's map do not reach this URL.
		Map<String, String> map = new HashMap<String, String>();
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				// Skipping nulls keeps the rule that a null from getParameter means the name is
				// absent.
				if (entry.getKey() != null && entry.getValue() != null) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
		}
		this.parameters = Collections.unmodifiableMap(map);
	}

	private static Map<String, String> toMap(String[] pairs) {
		Map<String, String> map = new HashMap<String, String>();
		if (pairs != null) {
			// A trailing unpaired name is dropped: for {a,1,b} the loop stops at i=2 because 3 < 3
			// fails, giving {a=1}; a repeated name keeps its last value.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				map.put(pairs[i], pairs[i + 1]);
			}
		}
		return map;
	}

	/**
	 * Parses the form written by {@link #toFullString()}. A string without "://" gives the empty
	 * protocol, one without a port gives port 0.
	 */
	public static URL valueOf(String url) {
		// Null, empty and blank strings are rejected before any parsing.
		if (url == null || url.trim().length() == 0) {
			throw new IllegalArgumentException("url is empty");
		}
		String rest = url.trim();
		Map<String, String> parameters = new HashMap<String, String>();
		// The query is cut off first, so a '/' or ':' inside a parameter value is not taken as a
		// path or port.
		int i = rest.indexOf('?');
		if (i >= 0) {
			for (String pair : rest.substring(i + 1).split("&")) {
				int eq = pair.indexOf('=');
				// eq > 0 skips pairs without '=' and pairs with an empty name such as "=x"; "k="
				// keeps k with an empty value.
				if (eq > 0) {
					parameters.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
			rest = rest.substring(0, i);
		}
		String protocol = "";
		i = rest.indexOf("://");
		if (i >= 0) {
			protocol = rest.substring(0, i);
			rest = rest.substring(i + 3);
		}
		String path = null;
		// Only the first '/' splits; everything after it, further slashes included, becomes the
		// path without its leading slash.
		i = rest.indexOf('/');
		if (i >= 0) {
			path = rest.substring(i + 1);
			rest = rest.substring(0, i);
		}
		int port = 0;
		// The last colon separates the port; an empty or non-numeric port throws
		// NumberFormatException.
		i = rest.lastIndexOf(':');
		if (i >= 0) {
			port = Integer.parseInt(rest.substring(i + 1));
			rest = rest.substring(0, i);
		}
		return new URL(protocol, rest, port, path, parameters);
	}

	public String getProtocol() {
		return protocol;
	}

	public URL setProtocol(String protocol) {
		return new URL(protocol, host, port, path, parameters);
	}

	public String getHost() {
		return host;
	}

	public URL setHost(String host) {
		return new URL(protocol, host, port, path, parameters);
	}

	public int getPort() {
		return port;
	}

	/**
	 * The port, or defaultPort when the URL holds none (0).
	 */
	public int getPort(int defaultPort) {
		// A negative port also counts as none.
		return port <= 0 ? defaultPort : port;
	}

	public URL setPort(int port) {
		return new URL(protocol, host, port, path, parameters);
	}

	public String getPath() {
		return path;
	}

	public URL setPath(String path) {
		return new URL(protocol, host, port, path, parameters);
	}

	/**
	 * The service id, kept as the path.
	 */
	public String getServiceInterface() {
		return path;
	}

	/**
	 * host:port
	 */
	public String getAddress() {
		// A URL with no port prints as host:0.
		return host + ":" + port;
	}

	/**
	 * Takes "host:port", or a bare host that keeps the port.
	 */
	public URL setAddress(String address) {
		// A non-numeric text after the last colon throws NumberFormatException.
		int i = address.lastIndexOf(':');
		if (i < 0) {
			return setHost(address);
		}
		return new URL(protocol, address.substring(0, i), Integer.parseInt(address.substring(i + 1)), path, parameters);
	}

	/**
	 * The address followed by the comma-separated backup addresses, if any.
	 */
	public String getBackupAddress() {
		String backup = getParameter("backup");
		// With no backup parameter, h:1 stays h:1; with backup=h2:2 it becomes h:1,h2:2.
		return backup == null || backup.length() == 0 ? getAddress() : getAddress() + "," + backup;
	}

	/**
	 * The host's IP address, or the host itself when it cannot be resolved.
	 */
	public String getIp() {
		try {
			// This may block while the name is looked up.
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return host;
		}
	}

	public Map<String, String> getParameters() {
		// Unmodifiable, so callers cannot change the URL through it.
		return parameters;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * An absent or empty parameter gives the default.
	 */
	public String getParameter(String name, String defaultValue) {
		String value = getParameter(name);
		// Unlike the one-argument getParameter, an empty value counts as absent here.
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	public int getParameter(String name, int defaultValue) {
		String value = getParameter(name);
		// A present but non-numeric value throws NumberFormatException instead of giving the
		// default.
		return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
	}

	public long getParameter(String name, long defaultValue) {
		String value = getParameter(name);
		return value == null || value.length() == 0 ? defaultValue : Long.parseLong(value);
	}

	public boolean getParameter(String name, boolean defaultValue) {
		String value = getParameter(name);
		// Any value other than "true" in any case gives false, not the default.
		return value == null || value.length() == 0 ? defaultValue : Boolean.parseBoolean(value);
	}

	public URL addParameter(String name, String value) {
		// A null name or value returns this URL unchanged; it does not remove the parameter.
		if (name == null || value == null) {
			return this;
		}
		// The receiver's own map is never changed; the new URL gets its own copy.
		Map<String, String> map = new HashMap<String, String>(parameters);
		map.put(name, value);
		return new URL(protocol, host, port, path, map);
	}

	public URL addParameter(String name, int value) {
		return addParameter(name, String.valueOf(value));
	}

	public URL addParameter(String name, long value) {
		return addParameter(name, String.valueOf(value));
	}

	public URL addParameters(Map<String, String> parameters) {
		// Given entries override same-named ones, and a null value in the given map removes that
		// parameter, because the constructor drops it.
		if (parameters == null || parameters.isEmpty()) {
			return this;
		}
		Map<String, String> map = new HashMap<String, String>(this.parameters);
		map.putAll(parameters);
		return new URL(protocol, host, port, path, map);
	}

	/**
	 * The same URL without parameters.
	 */
	public URL clearParameters() {
		return new URL(protocol, host, port, path, (Map<String, String>) null);
	}

	/**
	 * path, then "_group" and "_version" where the URL holds them.
	 */
	public String getServiceKey() {
		// A null path shows as "null"; path svc, group g and version v1 give svc_g_v1.
		StringBuilder key = new StringBuilder(String.valueOf(path));
		String group = getParameter("group");
		if (group != null && group.length() > 0) {
			key.append("_").append(group);
		}
		String version = getParameter("version");
		if (version != null && version.length() > 0) {
			key.append("_").append(version);
		}
		return key.toString();
	}

	/**
	 * protocol://host:port/path?key=value&amp;... with the parameters sorted by name and their
	 * names and values URL-encoded.
	 */
	public String toFullString() {
		StringBuilder buf = new StringBuilder();
		buf.append(protocol).append("://").append(host).append(":").append(port);
		// A null path adds no slash; an empty path adds a bare '/', which valueOf reads back as
		// the empty path.
		if (path != null) {
			buf.append("/").append(path);
		}
		char separator = '?';
		// Sorting by name makes equal URLs give the same string.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(parameters).entrySet()) {
			buf.append(separator).append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
			separator = '&';
		}
		return buf.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof URL)) {
			return false;
		}
		URL other = (URL) obj;
		// Parameters compare as maps, so their order plays no part.
		return port == other.port && Objects.equals(protocol, other.protocol) && Objects.equals(host, other.host)
				&& Objects.equals(path, other.path) && parameters.equals(other.parameters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(protocol, host, port, path, parameters);
	}

	@Override
	public String toString() {
		// Same text as toFullString, so logs show the parameters too.
		return toFullString();
	}
}
