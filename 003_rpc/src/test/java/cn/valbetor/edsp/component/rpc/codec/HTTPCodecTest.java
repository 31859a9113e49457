package cn.valbetor.edsp.component.rpc.codec;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import org.junit.Test;

public class HTTPCodecTest {

    /**
     * Error replies carry no data.
     */
    @Test
    public void nullBodyEncodesAsEmptyContent() {
        HTTPCodec codec = new HTTPCodec();
        RPCRequest request = new RPCRequest();
        request.addHeader("serviceId", "svc");
        assertEquals(0, codec.encodeRequest(request).content().readableBytes());
        RPCResponse response = new RPCResponse(1);
        response.addHeader("code", "630");
        assertEquals(0, codec.encodeResponse(response).content().readableBytes());
    }
}
