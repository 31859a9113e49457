/*
 * Tracks a shared count of in-flight calls per key: begin increments it, end decrements it, and
 * getActive reads it.
 */
package cn.valbetor.edsp.component.rpc.common;

import com.google.common.util.concurrent.AtomicLongMap;

/**
 * 各个服务消费端这里的并发数记录
 */
public class ActiveCounts {

    private static AtomicLongMap<String> counts = AtomicLongMap.create();

    public static long beginActiveCounts(String key) {
        return counts.incrementAndGet(key);
    }

    public static long endActiveCounts(String key) {
        // An absent key reads as 0, so an unmatched end returns 0 instead of pushing the count
        // negative.
        if (counts.get(key) > 0) {
            return counts.decrementAndGet(key);
        }
        return 0;
    }

    public static long getActive(String key) {
        return counts.get(key);
    }
}
