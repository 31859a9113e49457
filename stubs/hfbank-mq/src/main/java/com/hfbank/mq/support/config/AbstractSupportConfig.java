/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.support.config;

import com.hfbank.core.framework.cache.redis.config.JedisConfig;
import com.hfbank.mq.core.jdbc.config.DBPoolConfig;

/**
 * The stores (JDBC pool, Redis) an MQ client keeps its support data in.
 */
public abstract class AbstractSupportConfig {

    public abstract DBPoolConfig getDbPoolConfig();

    public abstract JedisConfig getJedisConfig();

    /**
     * The real client opens its support stores here; this stand-in keeps none, so there is
     * nothing to open.
     */
    protected void startConfig() {
    }
}
