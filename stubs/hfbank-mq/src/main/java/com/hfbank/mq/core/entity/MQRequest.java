/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.entity;

/**
 * A message to send: its content, a business key and a tag.
 */
public class MQRequest {

    private final Object content;

    private final String key;

    private final String tag;

    private MQRequest(Object content, String key, String tag) {
        this.content = content;
        this.key = key;
        this.tag = tag;
    }

    public static MQRequest buildMQReqeust(Object content, String key, String tag) {
        return new MQRequest(content, key, tag);
    }

    public Object getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }
}
