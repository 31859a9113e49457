package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ReferenceConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The consumer connects to the provider's address directly, without ZooKeeper. The provider has one
 * business thread and no queue.
 */
public class DirectConnTest extends RpcTestSupport {

    @BeforeClass
    public static void exportAndConnect() throws Exception {
        int port = freePort();
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + port + "?maxThread=1&queues=0")), registry(),
            Arrays.asList(service("svc.echo", ECHO), service("svc.slow", WHO)), null);
        List<ReferenceConfig> references = new ArrayList<ReferenceConfig>();
        for (String serviceId : new String[] {"svc.echo", "svc.slow", "svc.none"}) {
            references.add(reference(serviceId, "directConn", "true", "directConnAddr",
                "edsp://" + NetUtils.getLocalHost() + ":" + port));
        }
        RPCConsumer.init("reg1", references);
    }

    @Test
    public void callsTheProviderDirectly() throws Exception {
        assertEquals("hello world p=null", RPCConsumer.invoke(new AccessId("svc.echo", "g1", "1.0"), "world"));
    }

    @Test
    public void unexportedServiceFailsAtOnce() {
        assertFailsAtOnce("svc.none", "not exported");
    }

    @Test
    public void busyProviderRefusesAtOnce() throws Exception {
        Future<Object> held = hold("svc.slow");
        try {
            assertFailsAtOnce("svc.slow", "EXHAUSTED");
        } finally {
            release.release();
            held.get();
        }
    }
}
