/*
 * Discovers implementations of an interface-typed extension point by reading classpath service
 * files, and hands them out by name or as an ordered, key-filtered list. getExtensionLoader caches
 * one loader per interface in a shared static map, and the constructor reads all matching files at
 * that point, so a loader's name-to-class map is fixed once it is built. getExtension looks a name
 * up in that map and then either creates a new instance on every call or reuses one kept in
 * singletons, depending on the scope that Spi declares on the interface. getExtensions walks the
 * same map in file order, collects instances through getExtension, and sorts them by Activation
 * sequence.
 */
package cn.valbetor.edsp.component.base.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扩展点加载器
 * <br>
 * 读取classpath中所有的 META-INF/services/&lt;扩展点接口名&gt; 文件，每行一个实现类（#后为注释）。
 * 实现类的名称取 {@link SpiMeta#name()}，为空时取类名；扩展点接口上 {@link Spi#scope()} 决定单例或每次新建。
 * 
 */
public class ExtensionLoader<T> {

	private static final String PREFIX = "META-INF/services/";

	/**
	 * One loader per extension interface, shared by all callers; the shown code never removes an
	 * entry.
	 */
	private static final Map<Class<?>, ExtensionLoader<?>> loaders = new ConcurrentHashMap<Class<?>, ExtensionLoader<?>>();

	private final Class<T> type;

	/**
	 * 名称到实现类，按文件中出现的顺序
	 */
	private final Map<String, Class<T>> extensionClasses;

	/**
	 * Instances for singleton-scoped extension points, keyed by extension name; left empty when
	 * the interface's scope is PROTOTYPE.
	 */
	private final Map<String, T> singletons = new ConcurrentHashMap<String, T>();

	private ExtensionLoader(Class<T> type) {
		this.type = type;
		// Classes are resolved eagerly here, so a missing class or an unreadable file makes the
		// first getExtensionLoader call for this type throw IllegalStateException.
		this.extensionClasses = loadExtensionClasses();
	}

	@SuppressWarnings("unchecked")
	public static <T> ExtensionLoader<T> getExtensionLoader(Class<T> type) {
		// Only interfaces are accepted; a null type or a concrete class throws before any lookup.
		if (type == null || !type.isInterface()) {
			throw new IllegalArgumentException("not an extension point: " + type);
		}
		ExtensionLoader<T> loader = (ExtensionLoader<T>) loaders.get(type);
		if (loader == null) {
			// Two threads may both build a loader here; putIfAbsent keeps the first one stored,
			// and the re-read makes every caller return that stored loader, so the other one is
			// discarded after it has scanned the files.
			loaders.putIfAbsent(type, new ExtensionLoader<T>(type));
			loader = (ExtensionLoader<T>) loaders.get(type);
		}
		return loader;
	}

	/**
	 * 按名称获取扩展实现，名称未知时返回null
	 */
	public T getExtension(String name) {
		if (name == null) {
			return null;
		}
		Class<T> clazz = extensionClasses.get(name);
		if (clazz == null) {
			return null;
		}
		// Requires the interface to carry Spi: without it getAnnotation gives null and this call
		// throws NullPointerException. The scope is read again on every lookup.
		if (type.getAnnotation(Spi.class).scope() == Scope.PROTOTYPE) {
			return newInstance(clazz);
		}
		T instance = singletons.get(name);
		if (instance == null) {
			// Double-checked creation under one lock shared by all names: the second lookup stops
			// a thread that waited on the lock from creating a second instance for a name that
			// another thread has just stored.
			synchronized (singletons) {
				instance = singletons.get(name);
				if (instance == null) {
					instance = newInstance(clazz);
					singletons.put(name, instance);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取 {@link Activation#key()} 含有key的扩展实现（key为null或""时为全部），按 {@link Activation#sequence()} 升序，
	 * 相同时保持文件中的顺序
	 */
	public List<T> getExtensions(String key) {
		List<T> list = new ArrayList<T>();
		for (Map.Entry<String, Class<T>> entry : extensionClasses.entrySet()) {
			Activation activation = entry.getValue().getAnnotation(Activation.class);
			// A null or empty key selects every extension; otherwise a class matches only if its
			// Activation key array contains key exactly, and classes without Activation are
			// skipped.
			if (key == null || key.length() == 0
					|| (activation != null && Arrays.asList(activation.key()).contains(key))) {
				list.add(getExtension(entry.getKey()));
			}
		}
		// List.sort is stable, so equal sequences keep the file order of extensionClasses; e.g.
		// sequences 2, 1, 1 for files A, B, C give the order B, C, A.
		list.sort(Comparator.comparingInt(ExtensionLoader::sequence));
		return list;
	}

	/**
	 * Reads the annotation from the instance's runtime class, so an unannotated implementation
	 * sorts after any implementation with a sequence below 20.
	 */
	private static int sequence(Object extension) {
		// 未标注时与 Activation 的默认顺序相同
		Activation activation = extension.getClass().getAnnotation(Activation.class);
		return activation == null ? 20 : activation.sequence();
	}

	private Map<String, Class<T>> loadExtensionClasses() {
		Map<String, Class<T>> classes = new LinkedHashMap<String, Class<T>>();
		// Prefers the context class loader so that files and classes visible to the calling
		// application are found, and falls back to this class's own loader when the thread has
		// none.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = ExtensionLoader.class.getClassLoader();
		}
		try {
			Enumeration<java.net.URL> files = classLoader.getResources(PREFIX + type.getName());
			while (files.hasMoreElements()) {
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = reader.readLine()) != null) {
						// Text after the first # is dropped, and lines that are blank or hold only
						// a comment are skipped after trimming.
						int comment = line.indexOf('#');
						String className = (comment >= 0 ? line.substring(0, comment) : line).trim();
						if (className.length() > 0) {
							Class<T> clazz = loadClass(classLoader, className);
							SpiMeta meta = clazz.getAnnotation(SpiMeta.class);
							String name = meta == null || meta.name().length() == 0 ? clazz.getName() : meta.name();
							// When two lines resolve to the same name, the first one read wins,
							// across all files in the order getResources returns them.
							classes.putIfAbsent(name, clazz);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("failed to load extensions of " + type.getName(), e);
		}
		return classes;
	}

	@SuppressWarnings("unchecked")
	private Class<T> loadClass(ClassLoader classLoader, String className) {
		try {
			// initialize is false, so a class's static initializers run only when it is first
			// used, such as when an instance is created.
			return (Class<T>) Class.forName(className, false, classLoader);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("extension class not found: " + className, e);
		}
	}

	private T newInstance(Class<T> clazz) {
		try {
			// Requires an accessible no-argument constructor; any reflective failure is wrapped in
			// IllegalStateException that names the class.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("failed to create extension " + clazz.getName(), e);
		}
	}
}
