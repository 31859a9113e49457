/*
 * Result type whose first type argument is a string map and whose second is any object.
 */
package cn.valbetor.edsp.component.rpc.rpcx.handler;

import cn.valbetor.edsp.component.rpc.rpcx.Result;

import java.util.Map;

public class RPCResult extends Result<Map<String, String>, Object> {

}
