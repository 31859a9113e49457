package cn.valbetor.edsp.microcore.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the micro-kernel host's extension registry. Each plug-in module declares its
 * extensions in META-INF/extensions.properties, one line "&lt;id&gt;=&lt;class&gt;" each, where an id
 * is the extension point followed by "." and a name. Every such file on the classpath is read.
 */
public final class ExtensionUtil {

	public static final String DECLARATIONS = "META-INF/extensions.properties";

	private static volatile Map<String, String> declarations;

	private ExtensionUtil() {
	}

	/**
	 * A new instance of the class declared for id, or null when nothing is declared for it.
	 */
	public static Object getExtensionPointImpl(String point, String id) {
		String className = declarations().get(id);
		return className == null ? null : newInstance(className);
	}

	/**
	 * A new mutable list with a new instance of every class declared under point, in id order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getAdditionalExtensionImpl(String point) {
		List<T> list = new ArrayList<T>();
		for (Map.Entry<String, String> entry : declarations().entrySet()) {
			if (entry.getKey().startsWith(point + ".")) {
				list.add((T) newInstance(entry.getValue()));
			}
		}
		return list;
	}

	private static Map<String, String> declarations() {
		if (declarations == null) {
			declarations = readDeclarations();
		}
		return declarations;
	}

	private static Map<String, String> readDeclarations() {
		Map<String, String> map = new TreeMap<String, String>();
		try {
			Enumeration<URL> files = classLoader().getResources(DECLARATIONS);
			while (files.hasMoreElements()) {
				Properties properties = new Properties();
				try (InputStream in = files.nextElement().openStream()) {
					properties.load(in);
				}
				for (String id : properties.stringPropertyNames()) {
					map.put(id, properties.getProperty(id).trim());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + DECLARATIONS, e);
		}
		return map;
	}

	private static Object newInstance(String className) {
		try {
			return Class.forName(className, true, classLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create extension " + className, e);
		}
	}

	private static ClassLoader classLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ExtensionUtil.class.getClassLoader();
	}
}
