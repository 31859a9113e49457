/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.support.config;

import com.hfbank.mq.core.jdbc.config.DBPoolConfig;

/**
 * The JDBC pool settings an application hands to the MQ client.
 */
public class DefaultJdbcConfig extends DBPoolConfig {
}
