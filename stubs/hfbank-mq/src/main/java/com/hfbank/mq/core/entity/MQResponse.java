/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.entity;

/**
 * The outcome of a send: an error, or none.
 */
public class MQResponse {

    private final Throwable error;

    public MQResponse(Throwable error) {
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }
}
