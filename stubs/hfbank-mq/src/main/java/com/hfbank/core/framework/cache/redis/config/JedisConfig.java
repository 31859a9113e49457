/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.core.framework.cache.redis.config;

/**
 * Redis settings of the MQ client's support store; no member is called here.
 */
public class JedisConfig {
}
