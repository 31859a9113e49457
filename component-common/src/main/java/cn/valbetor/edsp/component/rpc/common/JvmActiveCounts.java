/*
 * Keeps the same kind of per-key concurrent counter as the consumer-side one, in its own static
 * map, and adds remove to drop a key.
 */
package cn.valbetor.edsp.component.rpc.common;

import com.google.common.util.concurrent.AtomicLongMap;

/**
 * jvm中各个接口的并发数
 */
public class JvmActiveCounts {

    private static AtomicLongMap<String> counts = AtomicLongMap.create();

    public static long beginActiveCounts(String key) {
        return counts.incrementAndGet(key);
    }

    public static long endActiveCounts(String key) {
        if (counts.get(key) > 0) {
            return counts.decrementAndGet(key);
        }
        return 0;
    }

    public static long getActive(String key) {
        return counts.get(key);
    }
    
    /**
     * Returns the count held just before removal, or 0 for an absent key.
     */
    public static long remove(String key) {
        return counts.remove(key);
    }
}
