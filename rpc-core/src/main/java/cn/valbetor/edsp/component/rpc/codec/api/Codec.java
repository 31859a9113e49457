/*
 * Contract for converting the framework's RPCRequest and RPCResponse to and from a transport
 * request type Req and response type Res, in both directions.
 */
package cn.valbetor.edsp.component.rpc.codec.api;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;

public interface Codec<Req, Res> extends IReplaceExtension {
    /**
     * Extension point identifier under which codec implementations are looked up.
     */
    public static final String POINT = "rpc-core.codec";

    void init(boolean serverCodec, Object... args);

    Req encodeRequest(RPCRequest req);

    Res encodeResponse(RPCResponse res);

    RPCRequest decodeRequest(Req req);

    RPCResponse decodeResponse(Res res);
}
