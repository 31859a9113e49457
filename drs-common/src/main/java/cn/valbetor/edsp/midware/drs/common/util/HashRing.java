/*
 * Maps string keys to database or Redis group names by consistent hashing over one process-wide
 * instance. init places 100 virtual points per node name into a sorted map. getDbGroup and
 * getRedisGroup pick the first point at or after the key's hash, wrapping to the lowest point when
 * none is found. init must run before any lookup.
 */
package cn.valbetor.edsp.midware.drs.common.util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HashRing {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile HashRing hashRing;

	private int length = 100;

	private TreeMap<Long, String> virtualDbNodes = new TreeMap<>();

	private TreeMap<Long, String> virtualRedisNodes = new TreeMap<>();

	private HashRing() {
		super();
	}

	public static HashRing getInstance() {
		if (hashRing == null) {
			synchronized (HashRing.class) {
				if (hashRing == null) {
					hashRing = new HashRing();
				}
			}
		}

		return hashRing;
	}

	public TreeMap<Long, String> getVirtualDbNodes() {
		return virtualDbNodes;
	}

	public void setVirtualDbNodes(TreeMap<Long, String> virtualDbNodes) {
		this.virtualDbNodes = virtualDbNodes;
	}

	public TreeMap<Long, String> getVirtualRedisNodes() {
		return virtualRedisNodes;
	}

	public void setVirtualRedisNodes(TreeMap<Long, String> virtualRedisNodes) {
		this.virtualRedisNodes = virtualRedisNodes;
	}

	/**
	 * 初始化数据库节点
	 * 
	 * @param dbNodeList
	 */
	public void init(List<String> dbNodeList) {
		// Adds to the existing points without clearing them, so a second call keeps the earlier
		// nodes. Each point comes from the node name, its index and the replica number, e.g. "dbA"
		// at index 0, replica 7 hashes "dbA07".
		for (int i = 0; i < dbNodeList.size(); i++) {
			// 数据库节点
			for (int j = 0; j < length; j++) {
				// 虚拟节点
				virtualDbNodes.put(HashUtil.hash(dbNodeList.get(i) + i + j), dbNodeList.get(i));
			}

		}
	}

	/**
	 * 初始化数据库节点和Redis节点
	 * 
	 * @param dbNodeList
	 *            数据库节点列表
	 * @param redisNodeList
	 *            redis节点列表
	 */
	public void init(List<String> dbNodeList, List<String> redisNodeList) {
		for (int i = 0; i < dbNodeList.size(); i++) {
			// 数据库节点
			for (int j = 0; j < length; j++) {
				// 虚拟节点
				virtualDbNodes.put(HashUtil.hash(dbNodeList.get(i) + i + j), dbNodeList.get(i));
			}
		}

		for (int i = 0; i < redisNodeList.size(); i++) {
			// redis节点
			for (int j = 0; j < length; j++) {
				// 虚拟节点
				virtualRedisNodes.put(HashUtil.hash(redisNodeList.get(i) + i + j), redisNodeList.get(i));
			}
		}
	}

	public String getDbGroup(String key) {
		Long hashKey = HashUtil.hash(key);
		Map.Entry<Long, String> entry = virtualDbNodes.ceilingEntry(hashKey);
		// No point lies at or above the hash, so the lookup wraps around to the smallest one. With
		// an empty ring firstEntry() is null and this throws NullPointerException.
		if (entry == null) {
			return virtualDbNodes.firstEntry().getValue();
		}

		return entry.getValue();
	}

	public String getRedisGroup(String key) {
		Long hashKey = HashUtil.hash(key);
		Map.Entry<Long, String> entry = virtualRedisNodes.ceilingEntry(hashKey);
		// Same wrap-around as in getDbGroup, over the Redis points.
		if (entry == null) {
			return virtualRedisNodes.firstEntry().getValue();
		}

		return entry.getValue();
	}

}
