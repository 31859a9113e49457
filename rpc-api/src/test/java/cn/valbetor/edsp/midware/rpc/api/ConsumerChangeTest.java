/*
 * Checks how RPCConsumer copes with its reference list changing while it runs, using ZooKeeper as
 * the registry. Setup exports five services from one provider, r0, and registers svc.fake at a
 * plain ServerSocket, so the test can watch the consumer's TCP connection. The tests share static
 * state in a chain: a_ swaps the list through refresh, b_ adds one reference, c_ destroys the
 * registry-bound consumer while a second consumer connected directly keeps working, and d_
 * destroys everything. Each test relies on what the earlier ones left behind, so renaming a method
 * can reorder the run and break it.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.InvokeException;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The consumer's references change while it runs; the tests run in name order, the destroys last.
 * svc.old, svc.a and the others share one client to r0, made for svc.old. svc.fake's provider is a
 * bare socket that shows the consumer's connection; a configurator refreshed its referer's URL.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsumerChangeTest extends RpcTestSupport {

    /**
     * Kept so that c_ can destroy exactly the consumer created under this config's regId.
     */
    private static RegistryConfig registry;

    /**
     * Port of r0, reused by c_ as the direct-connection address.
     */
    private static int r0;

    private static ServerSocket fake;

    private static Socket fakeConnection;

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        r0 = provider("r0", "", null, "svc.old", "svc.a", "svc.new", "svc.add", "svc.direct");
        fake = new ServerSocket(0);
        // Makes accept fail with SocketTimeoutException after 1s instead of blocking, both here
        // and in c_.
        fake.setSoTimeout(1000);
        // Written straight into ZooKeeper, with no RPC server behind the address, only the socket
        // above.
        zkRegistry().register(URL.valueOf(fakeUrl("")));
        zkRegistry().register(URL.valueOf("override://0.0.0.0/svc.fake?category=configurators&group=g1&version=1.0&timeout=1000"));
        registry = registry();
        // pool_min=1 asks for a connection up front, and the accept below waits for it.
        RPCConsumer.init(registry, Arrays.asList(reference("svc.old"), reference("svc.a"), reference("svc.fake", "pool_min", "1")));
        fakeConnection = fake.accept();
        fakeConnection.setSoTimeout(1000);
    }

    @Test
    public void a_refreshDropsUnlistedReferencesAndAddsNewOnes() throws Exception {
        // svc.old is missing from the new list, so it is dropped; svc.fake is listed again, now
        // without pool_min.
        RPCConsumer.refresh(Arrays.asList(reference("svc.a"), reference("svc.fake"), reference("svc.new")));
        try {
            who("svc.old");
            fail();
        } catch (InvokeException e) {
            // no longer referred to
        }
        assertEquals("r0", who("svc.a"));
        assertEquals("r0", who("svc.new"));
    }

    @Test
    public void b_addReferenceConfigAddsOne() throws Exception {
        RPCConsumer.addReferenceConfig(reference("svc.add"));
        assertEquals("r0", who("svc.add"));
    }

    /**
     * A second consumer, by direct connection, keeps its calls; the destroyed references let go of
     * their connections and of the registry.
     */
    @Test
    public void c_destroyRegIdEndsItsCalls() throws Exception {
        // Registered under regId "direct" and pointed at r0's port, so it does not depend on the
        // registry being destroyed next.
        RPCConsumer.init("direct", Collections.singletonList(reference("svc.direct", "directConn", "true",
            "directConnAddr", "edsp://" + NetUtils.getLocalHost() + ":" + r0)));
        RPCConsumer.destroy(registry.getRegId());
        assertDestroyed(registry.getRegId(), "svc.a");
        assertEquals("r0", RPCConsumer.invoke("direct", new AccessId("svc.direct", "g1", "1.0"), "x"));
        // -1 is end of stream: the consumer closed its socket to the fake provider.
        assertEquals(-1, fakeConnection.getInputStream().read());
        // The extra query parameter makes this URL differ from the first, so a consumer still
        // subscribed would see a new provider and connect.
        zkRegistry().register(URL.valueOf(fakeUrl("&later=1")));
        try {
            fake.accept();
            fail("a destroyed reference still follows the registry");
        } catch (SocketTimeoutException e) {
            // nobody connects
        }
    }

    @Test
    public void d_destroyEndsAllCalls() throws Exception {
        // The no-argument form also removes the "direct" consumer left by c_.
        RPCConsumer.destroy();
        assertDestroyed("direct", "svc.direct");
    }

    private static String fakeUrl(String more) {
        return "edsp://" + NetUtils.getLocalHost() + ":" + fake.getLocalPort() + "/svc.fake?group=g1&version=1.0" + more;
    }

    private static void assertDestroyed(String regId, String serviceId) throws Exception {
        try {
            RPCConsumer.invoke(regId, new AccessId(serviceId, "g1", "1.0"), "x");
            fail();
        } catch (RpcException e) {
            // The message is passed as the assertion text, so a different failure shows what it
            // was.
            assertTrue(e.getMessage(), e.getMessage().contains("has not been initialized or destroyed"));
        }
    }
}
