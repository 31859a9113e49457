/*
 * Serves svc.gone from two providers, q0 through RPCProvider.init and q1 through Exporter.export,
 * and svc.async from its own ServiceConfig. It then subscribes a consumer before svc.late has any
 * provider. The tests poll with await until ZooKeeper changes reach the consumer: a late export
 * becomes callable, RPCProvider.destroy leaves only q1, and Exporter.unexport leaves none. The
 * async test uses WHO's hold and release semaphores to keep the call open while checking the
 * future.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.valbetor.edsp.component.rpc.common.RPCContext;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.transport.api.RPCFuture;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ServiceConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.Exporter;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Providers come and go while the consumer runs; and the async call. svc.async is exported through
 * its ServiceConfig, so that neither RPCProvider.destroy nor Exporter.unexport reaches it.
 */
public class RegistryChangeTest extends RpcTestSupport {

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        provider("q0", "", null, "svc.gone");
        // threadName=q1 is what WHO answers for this provider.
        Exporter.export(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + freePort() + "?threadName=q1")), registry(),
            Collections.singletonList(service("svc.gone", WHO)), null);
        ServiceConfig async = service("svc.async", WHO);
        async.setProtocol(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + freePort() + "?threadName=a0")));
        async.setRegtistry(registry());
        async.export();
        // svc.late has no provider yet, so it must be picked up from a later registry
        // notification.
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.gone"), reference("svc.late"), reference("svc.async")));
    }

    @Test
    public void providerExportedLaterIsCalled() throws Exception {
        provider("late", "", null, "svc.late");
        await(() -> "late".equals(who("svc.late")));
    }

    @Test
    public void unexportedProvidersAreNoLongerChosen() throws Exception {
        // With both providers up, four calls must be answered by both q0 and q1.
        assertEquals(new HashSet<String>(Arrays.asList("q0", "q1")), whoCounts("svc.gone", 4).keySet());
        RPCProvider.destroy();
        // Polled because the unregistration reaches the consumer asynchronously; in the end all
        // four calls go to q1.
        await(() -> whoCounts("svc.gone", 4).equals(Collections.singletonMap("q1", 4)));
        Exporter.unexport();
        // Done once the call fails for lack of providers; any other failure counts as not yet.
        await(() -> {
            try {
                who("svc.gone");
                return false;
            } catch (RpcException e) {
                return e.getMessage().contains("No available service providers");
            }
        });
    }

    @Test
    public void asyncCallReturnsAtOnceAndTheFutureGivesTheReply() throws Exception {
        // async=true makes invoke return null at once, and the future is left in this thread's
        // RPCContext.
        assertNull(RPCConsumer.invoke(new AccessId("svc.async", "g1", "1.0"), "hold", params("async", "true")));
        RPCFuture future = (RPCFuture) RPCContext.getContext().getFuture();
        // Waits until the handler holds the call, so the not-done check below cannot race the
        // reply.
        holding.acquire();
        assertFalse(future.isDone());
        release.release();
        assertEquals("a0", ((RPCResponse) future.get()).getData());
    }
}
