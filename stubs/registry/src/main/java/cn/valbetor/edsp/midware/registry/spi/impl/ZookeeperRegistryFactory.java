package cn.valbetor.edsp.midware.registry.spi.impl;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.RegistryService;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the registry module's ZooKeeper factory: one registry per registry address (the
 * address followed by its backups). The host hands out a new factory on every lookup, so the
 * registries are kept here for all of them.
 */
@SpiMeta(name = "zookeeper")
public class ZookeeperRegistryFactory implements IRegistryFactory {

	private static final Map<String, ZookeeperRegistry> registries = new ConcurrentHashMap<String, ZookeeperRegistry>();

	@Override
	public RegistryService getRegistry(URL url) {
		return registries.computeIfAbsent(url.getBackupAddress(), address -> new ZookeeperRegistry(url));
	}

	/**
	 * Called by a destroyed registry, so that the next getRegistry connects again.
	 */
	static void remove(ZookeeperRegistry registry) {
		registries.values().remove(registry);
	}
}
