package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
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

    @BeforeClass
    public static void exportAndConnect() throws Exception {
        int port = freePort();
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + port)), registry(),
            Arrays.asList(service("svc.echo", ECHO)), null);
        RPCConsumer.init("reg1", Arrays.asList(reference("svc.echo", "directConn", "true", "directConnAddr",
            "edsp://" + NetUtils.getLocalHost() + ":" + port)));
    }

    @Test
    public void callsTheProviderDirectly() throws Exception {
        assertEquals("hello world p=null", RPCConsumer.invoke(new AccessId("svc.echo", "g1", "1.0"), "world"));
    }
}
