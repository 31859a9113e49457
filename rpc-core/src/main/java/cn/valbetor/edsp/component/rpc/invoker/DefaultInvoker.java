/*
 * Server-side end of the invoker chain that hands a request to an RPCHandler and fills the
 * response taken from RPCContext. It copies the request data and headers into an RPCResult, then
 * writes the handler's result data and business headers into that response.
 */
package cn.valbetor.edsp.component.rpc.invoker;

import cn.valbetor.edsp.component.rpc.common.RPCContext;
import cn.valbetor.edsp.component.rpc.common.exception.BizException;
import cn.valbetor.edsp.component.rpc.common.exception.RemotingException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.rpcx.ICallback;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.component.rpc.rpcx.handler.RPCResult;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

public class DefaultInvoker extends AbstractInvoker {

	public DefaultInvoker(URL url, IProcess handler) {
		super(url, handler);
	}

	@Override
	protected RPCResponse doCall(RPCRequest request, Map conf )
			throws Exception {
		// The response object is fetched from RPCContext rather than created; this method fills it
		// and returns it.
		RPCResponse response = RPCContext.getContext().getResponse();
		RPCResult req = new RPCResult();
		req.setData(request.getData());
		req.setBizHeader(request.getHeader());

        if(getHandler() instanceof RPCHandler) {
            RPCResult result = null;
            try {
                result = ((RPCHandler)getHandler()).handle(req);
            } catch (Exception e) {
                // Any handler exception is rethrown as BizException that keeps only the original
                // message, not its cause.
                throw new BizException("business error！cause：" + e.getMessage());
            }

            // A null result payload is replaced by the four-character string "null", so response
            // data is never null here.
            if (result.getData() == null) {
                result.setData("null");
            }
            response.setData(result.getData());
            // Business headers are merged into the response headers one by one through setHeader;
            // a null or empty map leaves them unchanged.
            if (result.getBizHeader() != null && result.getBizHeader().size() != 0) { // 业务数据包与rpc数据包合并
                for (Map.Entry<String, String> en : result.getBizHeader().entrySet()) {
                    response.setHeader(en.getKey(), en.getValue());
                }
            }

            return response;

        } else if(getHandler() instanceof ICallback) {
            // ICallback handlers fail with RpcException; any other IProcess type fails with a
            // RemotingException that names its class.
            throw new RpcException("服务端暂不支持callback模式");
		} else {
            throw new RemotingException("IProcess Error,unknown IProcess classType！classType:"+ getHandler().getClass());
        }
	}

}
