/*
 * Exports svc.json on an edsp server with serializer=json and svc.empty on an http server with
 * serializer=empty, then subscribes one consumer to both. Each test sends a value that takes a
 * different branch of ECHO: a map through json, and raw bytes through empty.
 */
package cn.valbetor.edsp.midware.rpc.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The json and empty serializers, end to end. A protocol keeps the serializer of its first export in
 * a JVM, so empty goes over http.
 */
public class SerializerTest extends RpcTestSupport {

    @BeforeClass
    public static void exportAndSubscribe() throws Exception {
        RPCProvider.init(new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + freePort() + "?serializer=json")), registry(),
            Collections.singletonList(service("svc.json", ECHO)), null);
        RPCProvider.init(new ProtocolConfig(URL.valueOf("http://0.0.0.0:" + freePort() + "?serializer=empty")), registry(),
            Collections.singletonList(service("svc.empty", ECHO)), null);
        RPCConsumer.init(registry(), Arrays.asList(reference("svc.json"), reference("svc.empty")));
    }

    @Test
    public void jsonCarriesAMapBothWays() throws Exception {
        // serializerClass names the type the json side decodes the data into; ECHO sets the same
        // header on its reply.
        Object out = RPCConsumer.invoke(new AccessId("svc.json", "g1", "1.0"), params("k", "v"),
            params("serializerClass", "java.util.HashMap"));
        // Map equality compares entries, so the reply equals the input plus seen=yes.
        assertEquals(params("k", "v", "seen", "yes"), out);
    }

    @Test
    public void emptyPassesBytesThrough() throws Exception {
        Object out = RPCConsumer.invoke(new AccessId("svc.empty", "g1", "1.0"), "raw".getBytes());
        // Byte arrays are compared by content here, since equals on arrays compares identity.
        assertArrayEquals("bytes:raw".getBytes(), (byte[]) out);
    }
}
