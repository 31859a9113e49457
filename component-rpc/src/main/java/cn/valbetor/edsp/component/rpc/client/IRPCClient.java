/*
 * Contract for a client that sends an RPC request, returns its response, and is closed.
 */
package cn.valbetor.edsp.component.rpc.client;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

public interface IRPCClient {
    RPCResponse send(RPCRequest request) throws Exception;

    void close();
}
