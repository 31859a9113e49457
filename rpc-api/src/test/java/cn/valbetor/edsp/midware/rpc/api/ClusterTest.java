/*
 * Starts three providers on a registry and registers an unreachable endpoint for two services. It
 * then subscribes a consumer to seven references, each with its own cluster setting, and checks
 * which provider answers each call. Each test uses its own service, so strategies and traffic stay
 * apart. svc.rr, svc.srr, svc.la and svc.rt reach all three providers, while svc.slow reaches only
 * p0 and p1. The counting helpers map a provider name to the number of calls it answered.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HA, load balance and routers over three providers p0, p1 (weight 1) and p2 (weight 2); svc.ha
 * and svc.ff also have a stopped provider, still in the registry, before p0.
 */
public class ClusterTest extends RpcTestSupport {

    /**
     * Port of p1. The router test uses it to pin calls to p1 by ip and port.
     */
    private static int p1;

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        provider("p0", "", "1", "svc.rr", "svc.srr", "svc.la", "svc.rt", "svc.slow", "svc.ha", "svc.ff");
        p1 = provider("p1", "", "1", "svc.rr", "svc.srr", "svc.la", "svc.rt", "svc.slow");
        provider("p2", "", "2", "svc.rr", "svc.srr", "svc.la", "svc.rt");
        // Nothing listens on this free port, so calls sent there cannot connect while the registry
        // still lists it.
        int stopped = freePort();
        for (String serviceId : new String[] {"svc.ha", "svc.ff"}) {
            // Registered with the same group and version as the references, so the consumer sees
            // this endpoint beside p0.
            zkRegistry().register(URL.valueOf("edsp://" + NetUtils.getLocalHost() + ":" + stopped + "/" + serviceId
                + "?group=g1&version=1.0&weight=1"));
        }
        // All references are created before any test runs. Keys such as haStrategy, loadbalance
        // and timeout choose what each test exercises, and the other references use reference's
        // defaults.
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.ha", "haStrategy", "failover"), reference("svc.ff"),
            reference("svc.slow", "haStrategy", "failover", "timeout", "300"), reference("svc.rr"),
            reference("svc.srr", "loadbalance", "smoothroundrobin"), reference("svc.la", "loadbalance", "leastactive"),
            reference("svc.rt")));
    }

    @Test
    public void failoverRetriesAnotherProviderWhenOneIsStopped() throws Exception {
        // All four calls are answered by p0. Whenever the dead endpoint is picked, failover
        // retries on p0 instead of raising.
        assertEquals(Collections.singletonMap("p0", 4), whoCounts("svc.ha", 4));
    }

    @Test
    public void failfastRaisesAtOnce() throws Exception {
        int failed = 0;
        for (int i = 0; i < 2; i++) {
            try {
                // No retry is made, so of two calls one is expected to hit the dead endpoint and
                // raise, and the other to reach p0.
                assertEquals("p0", who("svc.ff"));
            } catch (RpcException e) {
                failed++;
            }
        }
        assertEquals(1, failed);
    }

    @Test
    public void failoverDoesNotRetryATimeout() throws Exception {
        try {
            // The "hold" input keeps a provider busy past the timeout of 300 set on svc.slow.
            RPCConsumer.invoke(new AccessId("svc.slow", "g1", "1.0"), "hold");
            fail();
        } catch (RpcException e) {
            // The timeout must surface as the cause, which shows that failover did not retry it on
            // the other provider.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof RPCTimeoutException);
        } finally {
            // One permit means exactly one provider received the call. Releasing afterwards lets
            // that held call finish.
            assertEquals(1, holding.drainPermits());
            release.release();
        }
    }

    @Test
    public void roundRobinFollowsWeights() throws Exception {
        // With weights 1, 1 and 2, six calls are expected to split exactly 1, 1 and 4, not the
        // 1.5, 1.5 and 3 a proportional share would give.
        assertEquals(counts(1, 1, 4), whoCounts("svc.rr", 6));
    }

    @Test
    public void smoothRoundRobinFollowsWeights() throws Exception {
        // Eight calls cover two full cycles of total weight 4, so the split is exactly 2, 2 and 4.
        assertEquals(counts(2, 2, 4), whoCounts("svc.srr", 8));
    }

    @Test
    public void leastActivePrefersTheProviderWithFewerCallsInFlight() throws Exception {
        // Keeps one call in flight. Its future later yields the name of the provider holding it.
        Future<Object> held = hold("svc.la");
        Map<String, Integer> counts = whoCounts("svc.la", 6);
        release.release();
        // None of the six further calls went to the provider that still had a call outstanding.
        assertFalse(counts.containsKey(held.get()));
    }

    @Test
    public void leastActiveDrawsAmongEquallyBusyProvidersByWeight() throws Exception {
        // With nothing in flight all providers tie, so picks follow weight: 100, 100 and 200 of
        // 400, each within 40.
        Map<String, Integer> counts = whoCounts("svc.la", 400);
        assertEquals(100, counts.getOrDefault("p0", 0), 40);
        assertEquals(100, counts.getOrDefault("p1", 0), 40);
        assertEquals(200, counts.getOrDefault("p2", 0), 40);
    }

    @Test
    public void routerUrlsLimitTheProvidersCalled() throws Exception {
        URL byPort = URL.valueOf("route://0.0.0.0/svc.rt?category=routers&group=g1&version=1.0&router_ip="
            + NetUtils.getLocalHost() + "&router_port=" + p1);
        zkRegistry().register(byPort);
        // Routes reach the consumer through the registry later, so the check repeats until it
        // holds.
        await(() -> whoCounts("svc.rt", 4).equals(Collections.singletonMap("p1", 4)));
        zkRegistry().unregister(byPort);
        // The test expects this route to leave svc.rt with no provider.
        zkRegistry().register(URL.valueOf("route://0.0.0.0/svc.rt?category=routers&group=g1&version=1.0&router_ip=0.0.0.0"));
        await(() -> {
            try {
                who("svc.rt");
                return false;
            } catch (RpcException e) {
                return e.getCause().getMessage().contains("no available service providers");
            }
        });
    }

    private static Map<String, Integer> counts(int p0, int p1, int p2) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put("p0", p0);
        counts.put("p1", p1);
        counts.put("p2", p2);
        return counts;
    }
}
