/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.config;

/**
 * A producer: the broker connection and the queue it sends to.
 */
public class ProducerConfig extends Config {

    private String destName;

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }
}
