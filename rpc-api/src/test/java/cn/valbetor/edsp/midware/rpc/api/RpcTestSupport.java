package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.common.exception.BizException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.component.rpc.rpcx.handler.RPCResult;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.RegistryService;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ReferenceConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ServiceConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Shared by the provider and consumer tests: an in-process ZooKeeper, free ports, and the handlers
 * the providers export (group g1, version 1.0).
 */
public abstract class RpcTestSupport {

    protected static TestingServer zk;

    /**
     * A map comes back with seen=yes added, as a map; bytes come back as "bytes:" and their text;
     * anything else as "hello &lt;input&gt; p=&lt;header p&gt;".
     */
    protected static final RPCHandler ECHO = in -> {
        RPCResult out = new RPCResult();
        Object data = in.getData();
        if (data instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>((Map<String, Object>) data);
            map.put("seen", "yes");
            out.setData(map);
            out.setBizHeader(Collections.singletonMap("serializerClass", "java.util.HashMap"));
        } else if (data instanceof byte[]) {
            out.setData(("bytes:" + new String((byte[]) data)).getBytes());
        } else {
            out.setData("hello " + data + " p=" + in.getBizHeader().get("p"));
        }
        return out;
    };

    protected static final RPCHandler BOOM = in -> {
        throw new IllegalStateException("boom");
    };

    /**
     * WHO handlers taking "hold" release holding once they run, then wait for release.
     */
    protected static final Semaphore holding = new Semaphore(0);

    protected static final Semaphore release = new Semaphore(0);

    /**
     * Answers with the name its server gives its threads (the protocol's threadName), which tells
     * the providers of one service in this JVM apart.
     */
    protected static final RPCHandler WHO = in -> {
        if ("hold".equals(in.getData())) {
            holding.release();
            release.acquire();
        }
        String thread = Thread.currentThread().getName();
        RPCResult out = new RPCResult();
        out.setData(thread.substring(0, thread.lastIndexOf('-')));
        return out;
    };

    @BeforeClass
    public static void startZooKeeper() throws Exception {
        zk = new TestingServer(true);
    }

    @AfterClass
    public static void stopZooKeeper() throws Exception {
        zk.close();
    }

    protected static RegistryConfig registry() {
        return new RegistryConfig(URL.valueOf("zookeeper://" + zk.getConnectString()));
    }

    protected static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static RegistryService zkRegistry() {
        return ((IRegistryFactory) ExtensionUtil.getExtensionPointImpl("registry.registryFactory",
            "registry.registryFactory.zookeeper")).getRegistry(registry().getUrl());
    }

    /**
     * A new edsp server on a free port, its threads named name, further protocol parameters in
     * query; it exports the services with WHO, weight (null: none) in their URLs.
     */
    protected static int provider(String name, String query, String weight, String... serviceIds) throws IOException {
        int port = freePort();
        List<ServiceConfig> services = new ArrayList<ServiceConfig>();
        for (String serviceId : serviceIds) {
            services.add(new ServiceConfig(serviceId, "g1", "1.0", params("weight", weight), WHO));
        }
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + port + "?threadName=" + name + query)),
            registry(), services, null);
        return port;
    }

    protected static String who(String serviceId) throws Exception {
        return (String) RPCConsumer.invoke(new AccessId(serviceId, "g1", "1.0"), "x");
    }

    /**
     * How many of n calls each provider answered.
     */
    protected static Map<String, Integer> whoCounts(String serviceId, int n) throws Exception {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (int i = 0; i < n; i++) {
            counts.merge(who(serviceId), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Starts a call of "hold" and returns once a handler has it.
     */
    protected static Future<Object> hold(String serviceId) throws InterruptedException {
        Future<Object> held = Executors.newSingleThreadExecutor().submit(
            () -> RPCConsumer.invoke(new AccessId(serviceId, "g1", "1.0"), "hold"));
        holding.acquire();
        return held;
    }

    /**
     * The reply's error, its cause naming cause, arrives well before the 3000ms call timeout.
     */
    protected static void assertFailsAtOnce(String serviceId, String cause) {
        long start = System.currentTimeMillis();
        try {
            RPCConsumer.invoke(new AccessId(serviceId, "g1", "1.0"), "x");
            fail();
        } catch (Exception e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains(cause));
            assertTrue(System.currentTimeMillis() - start < 2000);
        }
    }

    /**
     * Waits up to 5s for a registry change to reach the consumer; a condition that throws is not
     * met yet.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!met(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static boolean met(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    protected static ServiceConfig service(String serviceId, RPCHandler handler) {
        return new ServiceConfig(serviceId, "g1", "1.0", handler);
    }

    protected static ReferenceConfig reference(String serviceId, String... params) {
        return new ReferenceConfig(serviceId, "g1", "1.0", params(params));
    }

    protected static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The handler's exception comes back as the BizException that ClientExceptionFilter makes of
     * code 632, wrapped by the cluster in an RpcException.
     */
    protected static void assertBizException(String serviceId) throws Exception {
        try {
            RPCConsumer.invoke(new AccessId(serviceId, "g1", "1.0"), "x");
            fail();
        } catch (RpcException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof BizException);
        }
    }
}
