/*
 * Exports svc.echo and svc.boom through RPCProvider.init, and svc.exported through Exporter.export
 * on the same ProtocolConfig, then subscribes a consumer to echo and boom. The tests check what
 * lands in ZooKeeper (local host, port, a reachable socket) and calls through the registry with
 * and without header p and via invokeForResponse. They also check the handler exception,
 * registration of the default port, that Protocol.destroyAll frees its port, and that an empty
 * service id is refused. providers looks a service up with a consumer URL and requires exactly one
 * match.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.invoker.DefaultInvoker;
import cn.valbetor.edsp.component.rpc.protocol.api.Protocol;
import cn.valbetor.edsp.component.rpc.protocol.support.DefaultProtocol;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.InvokeException;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.Exporter;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An edsp provider exports through ZooKeeper; the consumer finds it there.
 */
public class RegistryCallTest extends RpcTestSupport {

    private static int port;

    /**
     * Kept because its URL's host is checked after init has run.
     */
    private static ProtocolConfig protocol;

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        port = freePort();
        protocol = new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + port));
        RPCProvider.init(protocol, registry(), Arrays.asList(service("svc.echo", ECHO), service("svc.boom", BOOM)), null);
        // Reuses the same protocol, so svc.exported is expected on the same port as svc.echo.
        Exporter.export(protocol, registry(), Collections.singletonList(service("svc.exported", ECHO)), null);
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.echo"), reference("svc.boom")));
    }

    @Test
    public void exportPutsAReachableProviderUrlInZooKeeper() throws Exception {
        assertEquals(NetUtils.getLocalHost(), protocol.getUrl().getHost());
        for (String serviceId : new String[] {"svc.echo", "svc.exported"}) {
            URL provider = providers(serviceId).get(0);
            assertEquals(port, provider.getPort());
            // Opening and closing a socket proves something listens at the registered address.
            new Socket(provider.getHost(), provider.getPort()).close();
        }
    }

    @Test
    public void unsetPortRegistersThePortTheServerBinds() throws Exception {
        int defaultPort = RPCParamType.protocol_port.getIntValue();
        // The empty body only probes whether the default port is free; if binding fails,
        // assumeNoException marks the test skipped instead of failed.
        try (ServerSocket probe = new ServerSocket(defaultPort)) {
        } catch (Exception e) {
            Assume.assumeNoException(e);
        }
        // No port in the URL, so the server falls back to the default port read above.
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0")), registry(),
            Collections.singletonList(service("svc.default", ECHO)), null);
        assertEquals(defaultPort, providers("svc.default").get(0).getPort());
    }

    @Test
    public void callsThroughTheRegistry() throws Exception {
        AccessId id = new AccessId("svc.echo", "g1", "1.0");
        assertEquals("hello world p=null", RPCConsumer.invoke(id, "world"));
        assertEquals("hello world p=42", RPCConsumer.invoke(id, "world", params("p", "42")));
        RPCResponse response = (RPCResponse) RPCConsumer.invokeForResponse(id, "world", null);
        // The code header is the string "200", not a number.
        assertEquals("200", response.getHeader("code"));
        assertEquals("hello world p=null", response.getData());
    }

    @Test
    public void handlerExceptionReachesTheConsumerAsBizException() throws Exception {
        assertBizException("svc.boom");
    }

    @Test
    public void destroyAllClosesTheProtocolsServers() throws Exception {
        int own = freePort();
        Protocol protocol = new DefaultProtocol();
        // Exported on a fresh DefaultProtocol with an empty registry list, so nothing reaches
        // ZooKeeper.
        protocol.export(URL.valueOf("edsp://0.0.0.0:" + own), new DefaultInvoker(
            URL.valueOf("edsp://0.0.0.0:" + own + "/svc.own?group=g1&version=1.0"), ECHO), Collections.<URL>emptyList());
        protocol.destroyAll();
        // Binding again succeeds only if destroyAll closed the server; otherwise a BindException
        // fails the test.
        new ServerSocket(own).close();
    }

    @Test(expected = InvokeException.class)
    public void emptyServiceIdIsRefusedBeforeSending() throws Exception {
        RPCConsumer.invoke(new AccessId("", "g1", "1.0"), "x");
    }

    private static List<URL> providers(String serviceId) {
        // Group and version in the consumer URL must match the export, or the lookup finds
        // nothing.
        List<URL> urls = zkRegistry().lookup(URL.valueOf("consumer://consumer/" + serviceId + "?group=g1&version=1.0"));
        // Each test exports under its own service id; a second provider for one id would fail this
        // check.
        assertEquals(1, urls.size());
        return urls;
    }
}
