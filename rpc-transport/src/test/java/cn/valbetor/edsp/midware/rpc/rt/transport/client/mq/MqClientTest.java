/*
 * Starts one in-memory ActiveMQ broker on a free local port for all tests, builds a cluster with a
 * referer for each of two mq provider URLs, and calls each. A call passes when it returns code 200
 * and its request lands as JSON on the queue named after that service, group and version. A second
 * test checks only that a referer reports unavailable after destroy.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.client.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import cn.valbetor.edsp.component.rpc.cluster.Cluster;
import cn.valbetor.edsp.component.rpc.cluster.support.ClusterDefaultSupport;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.referer.mqRef.MqRpcReferer;
import cn.valbetor.edsp.midware.base.model.URL;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import jakarta.jms.Connection;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Provider URLs with inProtocol=mq, two services at one embedded broker: the cluster makes their
 * referers as it does for a provider found or connected to directly.
 */
public class MqClientTest {

    private static BrokerService broker;

    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        broker = new BrokerService();
        // Without persistence or JMX the broker writes nothing to disk and registers no MBeans, so
        // runs do not affect each other.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the OS choose a free port; the one chosen is read back after start.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        port = broker.getTransportConnectors().get(0).getConnectUri().getPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        broker.stop();
    }

    @Test
    public void eachCallReachesTheQueueOfItsService() throws Exception {
        Map<String, Cluster> clusters = new HashMap<String, Cluster>();
        for (String serviceId : new String[] {"svc", "other"}) {
            Map<String, String> params = new HashMap<String, String>();
            // Group and version join the service id in the queue name read below, e.g. svc gives
            // svc_g_1.0.
            params.put("group", "g");
            params.put("version", "1.0");
            params.put("inProtocol", "mq");
            URL provider = new URL("mq", "127.0.0.1", port, serviceId, params);
            Cluster cluster = new ClusterDefaultSupport();
            cluster.init(provider);
            cluster.createReferer(provider);
            clusters.put(serviceId, cluster);
        }
        for (String serviceId : clusters.keySet()) {
            RPCRequest request = new RPCRequest();
            request.addHeader("serviceId", serviceId);
            request.addHeader("group", "g");
            request.addHeader("version", "1.0");
            request.setData("to " + serviceId);
            RPCResponse response = clusters.get(serviceId).call(request, new HashMap<String, Object>());
            // A 200 code shows only that the send succeeded; the queue read below checks what was
            // sent.
            assertEquals("200", response.getHeader("code"));
            // Each service must find its own message on its own queue, so a request sent to the
            // other service's queue leaves this receive empty and fails.
            JSONObject sent = JSON.parseObject(receive(serviceId + "_g_1.0"));
            assertEquals("to " + serviceId, sent.get("data"));
            // The message JSON carries both data and header, so this checks that the request's
            // headers survived the trip.
            assertEquals(serviceId, sent.getJSONObject("header").get("serviceId"));
        }
    }

    @Test
    public void aDestroyedRefererIsNoLongerAvailable() {
        // No request is sent, so the only thing checked is the flag after destroy.
        MqRpcReferer referer = new MqRpcReferer(URL.valueOf("mq://127.0.0.1:" + port + "/svc?group=g&version=1.0&inProtocol=mq"));
        referer.destroy();
        assertFalse(referer.isAvailable());
    }

    private static String receive(String queue) throws Exception {
        Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Waits up to 5000 ms; a null result, meaning nothing arrived, fails the assertion
            // below with the queue name. The session auto-acknowledges, so the message is
            // consumed.
            TextMessage message = (TextMessage) session.createConsumer(session.createQueue(queue)).receive(5000);
            assertNotNull("nothing on " + queue, message);
            return message.getText();
        } finally {
            // Closed in finally so a failed assertion does not leave the connection open.
            connection.close();
        }
    }
}
