package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each thread pool on its own server, its threads named after it; the limited one has one thread and
 * no queue. svc.chan's server takes one connection. svc.queued echoes on one thread with a queue.
 */
public class PoolTest extends RpcTestSupport {

    private static final String[] POOLS = {"fixed", "cached", "limited", "shared"};

    private static int chanPort;

    private static int queuedPort;

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        for (String pool : POOLS) {
            provider(pool, "&threadPool=" + pool + ("limited".equals(pool) ? "&minThread=1&maxThread=1&queues=0" : ""), null,
                "svc." + pool);
        }
        chanPort = provider("chan", "&maxChannel=1", null, "svc.chan");
        queuedPort = freePort();
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + queuedPort
            + "?threadPool=limited&minThread=1&maxThread=1&queues=-1")), registry(),
            Collections.singletonList(service("svc.queued", ECHO)), null);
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

    /**
     * The client, its receive buffer small, reads nothing until the server has handled every request,
     * so four large replies still fill the connection's buffer when the last request is done; its
     * reply is sent all the same.
     */
    @Test
    public void replyBehindLargeUnreadOnesIsSent() throws Exception {
        try (Socket socket = new Socket()) {
            socket.setReceiveBufferSize(1 << 16);
            socket.connect(new InetSocketAddress("127.0.0.1", queuedPort));
            for (int id = 1; id <= 4; id++) {
                socket.getOutputStream().write(frame(id, "x".repeat(8 << 20)));
            }
            socket.getOutputStream().write(frame(5, "y"));
            Thread.sleep(1000);
            socket.setSoTimeout(3000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (int id = 1; id <= 4; id++) {
                in.skipNBytes(in.readLong());
            }
            byte[] last = new byte[(int) in.readLong()];
            in.readFully(last);
            assertTrue(new String(last).endsWith("hello y p=null"));
        }
    }

    /**
     * An edsp frame: its length, the header's length, the header (request id and svc.queued), the
     * data.
     */
    private static byte[] frame(int id, String data) {
        byte[] header = ("{\"requestId\":\"" + id + "\",\"serviceId\":\"svc.queued\",\"group\":\"g1\",\"version\":\"1.0\"}")
            .getBytes();
        return ByteBuffer.allocate(12 + header.length + data.length()).putLong(4 + header.length + data.length())
            .putInt(header.length).put(header).put(data.getBytes()).array();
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
