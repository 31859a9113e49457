package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;

import java.util.Arrays;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each thread pool on its own server, its threads named after it; the limited one has one thread and
 * no queue. svc.chan's server takes one connection, the consumer opening one at first.
 */
public class PoolTest extends RpcTestSupport {

    private static final String[] POOLS = {"fixed", "cached", "limited", "shared"};

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        for (String pool : POOLS) {
            provider(pool, "&threadPool=" + pool + ("limited".equals(pool) ? "&minThread=1&maxThread=1&queues=0" : ""), null,
                "svc." + pool);
        }
        provider("chan", "&maxChannel=1", null, "svc.chan");
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.fixed"), reference("svc.cached"), reference("svc.limited"),
            reference("svc.shared"), reference("svc.chan", "pool_min", "1")));
    }

    @Test
    public void eachThreadPoolRunsTheHandler() throws Exception {
        for (String pool : POOLS) {
            assertEquals(pool, who("svc." + pool));
        }
    }

    @Test
    public void fullLimitedPoolAnswersWithAnError() throws Exception {
        assertRefusedWhileHeld("svc.limited", "EXHAUSTED");
    }

    @Test
    public void connectionBeyondMaxChannelIsAnsweredWithAnError() throws Exception {
        assertRefusedWhileHeld("svc.chan", "full");
    }

    /**
     * While one call holds the only thread, or the only connection, another is refused.
     */
    private static void assertRefusedWhileHeld(String serviceId, String cause) throws Exception {
        Future<Object> held = hold(serviceId);
        try {
            assertFailsAtOnce(serviceId, cause);
        } finally {
            release.release();
            held.get();
        }
    }
}
