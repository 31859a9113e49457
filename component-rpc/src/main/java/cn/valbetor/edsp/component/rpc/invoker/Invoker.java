/*
 * Consumer-side call entry: takes an AccessId, an input and string parameters, and returns either
 * an Object or a full RPCResponse.
 */
package cn.valbetor.edsp.component.rpc.invoker;

import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.Map;

/**
 * rpc调用器，消费者调用服务端的入口
 *
 */
public interface Invoker {

	Object invoker(AccessId accessId, Object input, Map<String, String> params) throws Throwable;

	RPCResponse invokeForResponse(AccessId accessId, Object input, Map<String, String> params) throws Throwable;
}
