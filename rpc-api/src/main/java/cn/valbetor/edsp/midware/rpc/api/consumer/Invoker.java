/*
 * Declares a consumer call by access ID, input object and string attachment map, returning either
 * the response data or the full RPCResponse.
 */
package cn.valbetor.edsp.midware.rpc.api.consumer;

import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.Map;

public interface Invoker
{

    Object invoker(AccessId accessId, Object input, Map<String, String> attach)
            throws Throwable;

    RPCResponse invokeForResponse(AccessId accessId, Object input, Map<String, String> attach)
            throws Throwable;

}
