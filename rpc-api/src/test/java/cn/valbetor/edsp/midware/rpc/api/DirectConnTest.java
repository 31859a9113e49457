/*
 * Exports svc.echo on an edsp server at a free port, then starts a consumer under regId reg1 whose
 * reference carries directConn and directConnAddr naming that port. A second test builds a
 * DefaultRpcReferer by hand to check destroy, and checks that destroying an unknown address in
 * RPCClientManager does not throw.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.referer.defaultRef.DefaultRpcReferer;
import cn.valbetor.edsp.component.rpc.transport.api.RPCClientManager;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The consumer connects to the provider's address directly, without ZooKeeper.
 */
public class DirectConnTest extends RpcTestSupport {

    private static int port;

    @BeforeClass
    public static void exportAndConnect() throws Exception {
        // Chosen before anything starts, because both the server URL and directConnAddr must name
        // it.
        port = freePort();
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + port)), registry(),
            Arrays.asList(service("svc.echo", ECHO)), null);
        RPCConsumer.init("reg1", Arrays.asList(reference("svc.echo", "directConn", "true", "directConnAddr",
            "edsp://" + NetUtils.getLocalHost() + ":" + port)));
    }

    @Test
    public void callsTheProviderDirectly() throws Exception {
        // No header p is sent, so ECHO prints p=null.
        assertEquals("hello world p=null", RPCConsumer.invoke(new AccessId("svc.echo", "g1", "1.0"), "world"));
    }

    @Test
    public void aDestroyedRefererIsNoLongerAvailable() throws Exception {
        // Built outside RPCConsumer, so destroying it does not touch the consumer used by the
        // other test.
        Referer referer = new DefaultRpcReferer(URL.valueOf("edsp://" + NetUtils.getLocalHost() + ":" + port + "/svc.echo?group=g1&version=1.0"));
        referer.destroy();
        assertFalse(referer.isAvailable());
        // nothing was created for this address: nothing to close
        RPCClientManager.destroy(URL.valueOf("edsp://127.0.0.1:1/svc.none"));
    }
}
