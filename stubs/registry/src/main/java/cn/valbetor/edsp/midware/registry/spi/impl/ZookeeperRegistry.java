package cn.valbetor.edsp.midware.registry.spi.impl;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;
import cn.valbetor.edsp.midware.registry.api.RegistryService;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the registry module's ZooKeeper registry, on Curator. A URL is an ephemeral node
 * /&lt;group&gt;/&lt;service&gt;/&lt;category&gt;/&lt;encoded URL&gt;, group being the registry URL's
 * group parameter (edsp). The session ends when the registry is destroyed, and its nodes with it.
 * A subscription matches the URLs of its service and category whose group and version equal its
 * own, "*" matching any.
 */
public class ZookeeperRegistry implements RegistryService {

	private static final Logger logger = LoggerFactory.getLogger(ZookeeperRegistry.class);

	private final CuratorFramework client;

	private final String root;

	private final Map<URL, Map<NotifyListener, CuratorWatcher>> subscriptions = new ConcurrentHashMap<URL, Map<NotifyListener, CuratorWatcher>>();

	public ZookeeperRegistry(URL registryUrl) {
		this.root = "/" + registryUrl.getParameter("group", "edsp");
		int timeout = registryUrl.getParameter("registry_timeout", 5000);
		this.client = CuratorFrameworkFactory.builder().connectString(registryUrl.getBackupAddress())
				.sessionTimeoutMs(registryUrl.getParameter("session", 60000)).connectionTimeoutMs(timeout)
				.retryPolicy(new ExponentialBackoffRetry(1000, 3)).build();
		client.start();
		try {
			if (!client.blockUntilConnected(timeout, TimeUnit.MILLISECONDS)) {
				client.close();
				throw new IllegalStateException("cannot connect to registry " + registryUrl.getBackupAddress());
			}
		} catch (InterruptedException e) {
			client.close();
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void register(URL url) {
		try {
			try {
				client.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(node(url));
			} catch (KeeperException.NodeExistsException e) {
				// a node left by an earlier session would go when that session expires: ours takes its place
				client.delete().forPath(node(url));
				client.create().withMode(CreateMode.EPHEMERAL).forPath(node(url));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot register " + url, e);
		}
	}

	@Override
	public void unregister(URL url) {
		try {
			client.delete().forPath(node(url));
		} catch (KeeperException.NoNodeException e) {
			// not registered
		} catch (Exception e) {
			throw new IllegalStateException("cannot unregister " + url, e);
		}
	}

	@Override
	public void subscribe(final URL url, final NotifyListener listener) {
		CuratorWatcher watcher = event -> {
			if (event.getType() != Watcher.Event.EventType.None) {
				doNotify(url, listener);
			}
		};
		Map<NotifyListener, CuratorWatcher> listeners = subscriptions.computeIfAbsent(url, u -> new ConcurrentHashMap<NotifyListener, CuratorWatcher>());
		if (listeners.putIfAbsent(listener, watcher) != null) {
			return;
		}
		try {
			client.create().creatingParentsIfNeeded().forPath(dir(url));
		} catch (KeeperException.NodeExistsException e) {
			// made by a registration or another subscription
		} catch (Exception e) {
			listeners.remove(listener);
			throw new IllegalStateException("cannot subscribe " + url, e);
		}
		doNotify(url, listener);
	}

	/**
	 * The watch already set fires once more and is not set again.
	 */
	@Override
	public void unsubscribe(URL url, NotifyListener listener) {
		Map<NotifyListener, CuratorWatcher> listeners = subscriptions.get(url);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public List<URL> lookup(URL url) {
		return lookup(url, null);
	}

	/**
	 * With a watcher, the read sets it again for the next change.
	 */
	private List<URL> lookup(URL url, CuratorWatcher watcher) {
		List<String> children;
		try {
			children = watcher == null ? client.getChildren().forPath(dir(url)) : client.getChildren().usingWatcher(watcher).forPath(dir(url));
		} catch (KeeperException.NoNodeException e) {
			children = new ArrayList<String>();
		} catch (Exception e) {
			throw new IllegalStateException("cannot look up " + url, e);
		}
		List<URL> urls = new ArrayList<URL>();
		for (String child : children) {
			URL registered = URL.valueOf(URLDecoder.decode(child, StandardCharsets.UTF_8));
			if (matches(url, registered, "group") && matches(url, registered, "version")) {
				urls.add(registered);
			}
		}
		return urls;
	}

	@Override
	public void destroy() {
		subscriptions.clear();
		client.close();
		ZookeeperRegistryFactory.remove(this);
	}

	/**
	 * Looks up, watching for the next change, and tells the listener under one lock per listener, so
	 * that the last list it gets is the latest.
	 */
	private void doNotify(URL url, NotifyListener listener) {
		synchronized (listener) {
			Map<NotifyListener, CuratorWatcher> listeners = subscriptions.get(url);
			CuratorWatcher watcher = listeners == null ? null : listeners.get(listener);
			if (watcher == null) {
				return;
			}
			List<URL> urls;
			try {
				urls = lookup(url, watcher);
			} catch (RuntimeException e) {
				logger.warn("cannot notify " + url, e);
				return;
			}
			if (urls.isEmpty()) {
				urls.add(url.setProtocol("empty"));
			}
			listener.notify(urls);
		}
	}

	private static boolean matches(URL subscribed, URL registered, String name) {
		String value = subscribed.getParameter(name, "*");
		return "*".equals(value) || value.equals(registered.getParameter(name));
	}

	private String dir(URL url) {
		return root + "/" + url.getPath() + "/" + url.getParameter("category", "providers");
	}

	private String node(URL url) {
		return dir(url) + "/" + URLEncoder.encode(url.toFullString(), StandardCharsets.UTF_8);
	}
}
