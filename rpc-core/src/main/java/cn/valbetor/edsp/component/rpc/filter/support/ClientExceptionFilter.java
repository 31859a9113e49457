/*
 * Consumer-side filter that turns error codes in a response header back into exceptions for the
 * caller. It forwards the request down the chain and reads the default_Code header. It then either
 * returns the response or throws an exception type chosen by the code, carrying the service key
 * and the default_Desc header as the cause.
 */
package cn.valbetor.edsp.component.rpc.filter.support;

import cn.valbetor.edsp.component.rpc.Caller;
import cn.valbetor.edsp.component.rpc.common.annotation.Activation;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.BizException;
import cn.valbetor.edsp.component.rpc.common.exception.FilterException;
import cn.valbetor.edsp.component.rpc.common.exception.RemotingException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.filter.AbstractFilter;

import java.util.Map;

/**
 * Active only in consumer chains; sequence 100 is its sort key for ActivationComparator.
 */
@Activation(sequence = 100, key = "consumer")
public class ClientExceptionFilter extends AbstractFilter {

	@Override
	public RPCResponse invoke(Caller caller, RPCRequest rpcRequest, Map conf)
			throws Exception {

		RPCResponse res = null;
		String code = null;

        try {
            res = caller.call(rpcRequest, conf );
        } catch (Exception e ) {
            throw e;
        }

		if(res != null) {
			// A null response leaves code null, which leads to the RpcException at the end rather
			// than a return.
			code = res.getHeader().get(RPCParamType.default_Code.getName());
		}

		if(code != null ) {
			// Codes not starting with "63" are returned unchanged. Within that prefix only the
			// default_Code value passes, and every other value is thrown.
			if(code.startsWith("63")) {
				if(code.equals(RPCParamType.default_Code.getValue())) {
					return  res;
				} else {
					// Each known code maps to its own exception class, so callers can tell
					// business failures (BizException) from filter, remoting and framework
					// failures.
					if(code.equals(RPCParamType.biz_Exception.getValue())) {
						throw new BizException("An business processing exception Occured when the service was  processed by business handler on server side! service:"+ InvokeUtils.getServiceKey(rpcRequest)+",cause:"+res.getHeader(RPCParamType.default_Desc.getName()));
					} else if(code.equals(RPCParamType.filter_Exception.getValue())) {
						throw new FilterException("An exception Occured when the service was processed in filter chain on server side! service:"+ InvokeUtils.getServiceKey(rpcRequest)+",cause:"+res.getHeader(RPCParamType.default_Desc.getName()));
					} else if(code.equals(RPCParamType.remote_Exception.getValue())) {
						throw new RemotingException("An exception Occured when the protocol was processed on server side! service："+ InvokeUtils.getServiceKey(rpcRequest)+",cause："+res.getHeader(RPCParamType.default_Desc.getName()));
					} else if(code.equals(RPCParamType.rpc_Exception.getValue())) {
						throw new RpcException("An exception Occured when the service was  processed in the rpc framework on server side! service:"+ InvokeUtils.getServiceKey(rpcRequest)+",cause："+res.getHeader(RPCParamType.default_Desc.getName()));
					} else if(code.equals(RPCParamType.unknow_Exception.getValue())) {
						throw new RpcException("An unknown exception Occured when the service was  processed in the rpc framework on server side! service:"+ InvokeUtils.getServiceKey(rpcRequest)+",cause："+res.getHeader(RPCParamType.default_Desc.getName()));
					} else {
						// Any other code with the prefix still fails, as a generic RpcException
						// that notes the unknown code.
						throw new RpcException("An exception Occured when the service was  processed in the rpc framework on server side! unknown response code! service: " +InvokeUtils.getServiceKey(rpcRequest)+",cause："+res.getHeader(RPCParamType.default_Desc.getName()));
					}
				}
			} else {
				return res;
			}

		} else {
			// A missing code header counts as failure even if the response carries data.
			throw new RpcException("An exception Occured when the service was  called in the rpc framework on server side!  response code is null! service: " +InvokeUtils.getServiceKey(rpcRequest));
		}
	}
}
