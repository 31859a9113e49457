/*
 * Runs mq references by direct connection against an ActiveMQ broker embedded in the test JVM. The
 * broker is non-persistent, has no JMX and listens on a port the OS picks. One RPCInvoker with no
 * registry config holds three references. "svc" and "other" point at the broker, and "down" points
 * at a port that was freed just before and where no broker is started. One test sends to both live
 * services and then reads each request back off its own queue. The other test expects the call to
 * "down" to fail with a transport error as its cause.
 */
package cn.valbetor.edsp.component.rpc.client.mqClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.common.exception.TransportException;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.invoker.AccessId;
import cn.valbetor.edsp.component.rpc.invoker.RPCInvoker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import jakarta.jms.Connection;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * References whose provider URL is mq, by direct connection: two services at one embedded broker,
 * and one at a port where no broker runs.
 */
public class MqClientTest {

	/**
	 * Shared by every test. It is started once in start and stopped once in stop.
	 */
	private static BrokerService broker;

	private static int port;

	private static RPCInvoker invoker;

	@BeforeClass
	public static void start() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS choose, so the real port has to be read back from the connector after
		// start.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		port = broker.getTransportConnectors().get(0).getConnectUri().getPort();
		int stopped;
		// The socket is closed when the try block ends, which frees a port where this test starts
		// no broker.
		try (ServerSocket socket = new ServerSocket(0)) {
			stopped = socket.getLocalPort();
		}
		// A null registry config means each reference gets its provider only from its
		// directConnAddr.
		invoker = new RPCInvoker(null, Arrays.asList(mq("svc", port), mq("other", port), mq("down", stopped)));
	}

	@AfterClass
	public static void stop() throws Exception {
		broker.stop();
	}

	private static ReferenceConfig mq(String serviceId, int brokerPort) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("directConn", "true");
		params.put("directConnAddr", "mq://127.0.0.1:" + brokerPort + "/" + serviceId + "?group=g&version=1.0");
		return new ReferenceConfig(serviceId, "g", "1.0", params);
	}

	@Test
	public void eachCallReachesTheQueueOfItsService() throws Throwable {
		for (String serviceId : new String[] {"svc", "other"}) {
			RPCResponse response = invoker.invokeForResponse(new AccessId(serviceId, "g", "1.0"), "to " + serviceId, null);
			assertEquals("200", response.getHeader("code"));
			// The request lands on a queue named service_group_version, e.g. "svc_g_1.0". It is a
			// JSON text with the payload under "data" and the routing fields under "header".
			JSONObject request = JSON.parseObject(receive(serviceId + "_g_1.0"));
			assertEquals("to " + serviceId, request.get("data"));
			JSONObject header = request.getJSONObject("header");
			assertEquals(serviceId, header.get("serviceId"));
			assertEquals("g", header.get("group"));
			assertEquals("1.0", header.get("version"));
			assertEquals(NetUtils.getLocalHost(), header.get("client_host"));
		}
	}

	@Test
	public void aStoppedBrokerFailsTheCall() throws Throwable {
		try {
			invoker.invoker(new AccessId("down", "g", "1.0"), "x");
			fail();
		} catch (Exception e) {
			// The cause is checked, not the thrown exception itself. The cause's text is the
			// failure message, so a wrong type shows what actually came back.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof TransportException);
		}
	}

	/**
	 * Opens its own broker connection for each read and waits at most 5000 ms for one message. The
	 * connection is closed in finally, even when assertNotNull fails.
	 */
	private static String receive(String queue) throws Exception {
		Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TextMessage message = (TextMessage) session.createConsumer(session.createQueue(queue)).receive(5000);
			assertNotNull("nothing on " + queue, message);
			return message.getText();
		} finally {
			connection.close();
		}
	}
}
