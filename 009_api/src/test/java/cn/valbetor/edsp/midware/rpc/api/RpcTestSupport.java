package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.common.exception.BizException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.component.rpc.rpcx.handler.RPCResult;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ReferenceConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ServiceConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
