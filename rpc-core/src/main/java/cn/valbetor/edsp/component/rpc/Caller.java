package cn.valbetor.edsp.component.rpc;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.Map;

/**
 * 调用服务端<br/>
 */

public interface Caller extends Node {

    /**
     * Invoke
     *
     * @param request    request
     * @param attachment attachment
     * @return result
     */
    RPCResponse call(RPCRequest request, Map<String, Object> attachment) throws Exception;

}
