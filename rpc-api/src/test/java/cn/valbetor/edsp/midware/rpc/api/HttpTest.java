/*
 * Exports svc.echo and svc.boom on an http-protocol server registered in ZooKeeper, then checks
 * calls both through the consumer and through raw HttpURLConnection requests. open addresses a
 * service by path and sends group and version as request headers. read asserts status 200 and
 * returns the body as text.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A provider on protocol http, called by the consumer through ZooKeeper and by plain HTTP.
 */
public class HttpTest extends RpcTestSupport {

    private static int port;

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        port = freePort();
        RPCProvider.init(new ProtocolConfig(URL.valueOf("http://0.0.0.0:" + port)), registry(),
            Arrays.asList(service("svc.echo", ECHO), service("svc.boom", BOOM)), null);
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.echo"), reference("svc.boom")));
    }

    @Test
    public void consumerCallsOverHttp() throws Exception {
        // p travels as a business header, which ECHO reads back into its reply.
        assertEquals("hello world p=42", RPCConsumer.invoke(new AccessId("svc.echo", "g1", "1.0"), "world", params("p", "42")));
    }

    @Test
    public void handlerExceptionComesBackOverHttp() throws Exception {
        assertBizException("svc.boom");
    }

    @Test
    public void plainHttpPostAndGetReachTheHandler() throws Exception {
        HttpURLConnection post = open("/svc.echo");
        // Writing a body makes HttpURLConnection send a POST, whose body becomes ECHO's data.
        post.setDoOutput(true);
        post.getOutputStream().write("plain".getBytes());
        assertEquals("hello plain p=null", read(post));
        // The expected reply shows the handler got "content=viaget" as its data and 7 as header p.
        assertEquals("hello content=viaget p=7", read(open("/svc.echo?content=viaget&p=7")));
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL("http://" + NetUtils.getLocalHost() + ":" + port
            + path).openConnection();
        // These headers select the g1/1.0 export, as AccessId does on the consumer side.
        connection.setRequestProperty("group", "g1");
        connection.setRequestProperty("version", "1.0");
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Checked first, so an error status fails here with its code rather than as an IOException
        // from getInputStream.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes());
    }
}
