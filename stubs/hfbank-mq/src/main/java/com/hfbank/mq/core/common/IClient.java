/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.common;

import com.hfbank.mq.core.config.Config;
import com.hfbank.mq.core.entity.MQRequest;
import com.hfbank.mq.core.entity.MQResponse;

import java.util.List;

/**
 * An MQ client: configured once, then sends messages.
 */
public interface IClient {

    void initConfigs(List<Config> configs);

    MQResponse send(MQRequest request);
}
