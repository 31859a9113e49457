/*
 * Processor that maps one RPCResult to another and may throw.
 */
package cn.valbetor.edsp.component.rpc.rpcx;

import cn.valbetor.edsp.component.rpc.rpcx.handler.RPCResult;

public interface RPCHandler extends IProcess{

	RPCResult handle(RPCResult result)throws Exception;

}
