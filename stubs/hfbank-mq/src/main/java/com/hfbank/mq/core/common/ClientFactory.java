/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.common;

/**
 * Hands out MQ clients.
 */
public class ClientFactory {

    public static IClient getDefalutClient() {
        return new ActiveMQClient();
    }
}
