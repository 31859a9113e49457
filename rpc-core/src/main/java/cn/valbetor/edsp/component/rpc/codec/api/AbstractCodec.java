/*
 * Base codec that forwards each public Codec call, with its arguments unchanged, to a matching
 * protected abstract hook. A subclass implements only the five do* methods. No state is kept here,
 * so anything set up by doInit lives in the subclass.
 */
package cn.valbetor.edsp.component.rpc.codec.api;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

public abstract class AbstractCodec<Req, Res> implements Codec<Req, Res> {


    /**
     * serverCodec and the varargs pass straight to doInit; their meaning is defined by each
     * subclass.
     */
    public void init(boolean serverCodec, Object... arg) {
        doInit(serverCodec, arg);
    }


    public Req encodeRequest(RPCRequest req) {
        return doEncodeRequest(req);
    }


    public Res encodeResponse(RPCResponse rpcResponse) {
        return doEncodeResponse(rpcResponse);
    }


    public RPCRequest decodeRequest(Req req) {
        return doDecodeRequest(req);
    }


    public RPCResponse decodeResponse(Res res) {
        return doDecodeResponse(res);
    }


    protected abstract void doInit(boolean serverCodec, Object... args);

    protected abstract Req doEncodeRequest(RPCRequest req);

    protected abstract Res doEncodeResponse(RPCResponse res);

    protected abstract RPCRequest doDecodeRequest(Req req);

    protected abstract RPCResponse doDecodeResponse(Res res);

}
