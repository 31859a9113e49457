/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.common;

import com.alibaba.fastjson.JSON;
import com.hfbank.mq.core.config.Config;
import com.hfbank.mq.core.config.ProducerConfig;
import com.hfbank.mq.core.entity.MQRequest;
import com.hfbank.mq.core.entity.MQResponse;

import jakarta.jms.Connection;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Sends each request, as JSON text, to the queue of every producer it was configured with. The
 * request's key and tag travel as the message properties "key" and "tag".
 */
class ActiveMQClient implements IClient {

    /**
     * How long a connect or a send waits for the broker before it fails.
     */
    private static final int BROKER_TIMEOUT_MILLIS = 5000;

    private final List<ProducerConfig> producers = new ArrayList<ProducerConfig>();

    @Override
    public void initConfigs(List<Config> configs) {
        producers.clear();
        for (Config config : configs) {
            if (config instanceof ProducerConfig) {
                producers.add((ProducerConfig) config);
            }
        }
    }

    @Override
    public MQResponse send(MQRequest request) {
        try {
            for (ProducerConfig producer : producers) {
                send(producer, request);
            }
            return new MQResponse(null);
        } catch (Exception e) {
            return new MQResponse(e);
        }
    }

    private void send(ProducerConfig producer, MQRequest request) throws Exception {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(producer.getUserName(),
                producer.getPassword(), brokerUrl(producer.getBrokerUrl()));
        factory.setConnectResponseTimeout(BROKER_TIMEOUT_MILLIS);
        factory.setSendTimeout(BROKER_TIMEOUT_MILLIS);
        Connection connection = factory.createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            TextMessage message = session.createTextMessage(JSON.toJSONString(request.getContent()));
            message.setStringProperty("key", request.getKey());
            message.setStringProperty("tag", request.getTag());
            session.createProducer(session.createQueue(producer.getDestName())).send(message);
        } finally {
            connection.close();
        }
    }

    /**
     * A failover URL retries a stopped broker for ever, so a send would hang: as each send opens a
     * connection of its own, it makes one attempt and fails instead.
     */
    private static String brokerUrl(String url) {
        if (!url.startsWith("failover:")) {
            return url;
        }
        return url + (url.contains(")?") ? "&" : "?") + "maxReconnectAttempts=0";
    }
}
