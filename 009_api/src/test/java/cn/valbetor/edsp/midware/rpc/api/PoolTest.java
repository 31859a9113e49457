package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each thread pool on its own server, its threads named after it; the limited one has one thread and
 * no queue. svc.chan's server takes one connection.
 */
public class PoolTest extends RpcTestSupport {

    private static final String[] POOLS = {"fixed", "cached", "limited", "shared"};

    private static int chanPort;

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        for (String pool : POOLS) {
            provider(pool, "&threadPool=" + pool + ("limited".equals(pool) ? "&minThread=1&maxThread=1&queues=0" : ""), null,
                "svc." + pool);
        }
        chanPort = provider("chan", "&maxChannel=1", null, "svc.chan");
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.fixed"), reference("svc.cached"), reference("svc.limited"),
            reference("svc.shared")));
    }

    @Test
    public void eachThreadPoolRunsTheHandler() throws Exception {
        for (String pool : POOLS) {
            assertEquals(pool, who("svc." + pool));
        }
    }

    /**
     * While one call holds the only thread, another is refused.
     */
    @Test
    public void fullLimitedPoolAnswersWithAnError() throws Exception {
        Future<Object> held = hold("svc.limited");
        try {
            assertFailsAtOnce("svc.limited", "EXHAUSTED");
        } finally {
            release.release();
            held.get();
        }
    }

    @Test
    public void connectionBeyondMaxChannelIsClosed() throws Exception {
        try (Socket first = new Socket("127.0.0.1", chanPort); Socket second = new Socket("127.0.0.1", chanPort)) {
            assertNotEquals(closed(first), closed(second));
        }
    }

    /**
     * Whether the server closes the socket within 500ms.
     */
    private static boolean closed(Socket socket) throws Exception {
        socket.setSoTimeout(500);
        try {
            return socket.getInputStream().read() == -1;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }
}
