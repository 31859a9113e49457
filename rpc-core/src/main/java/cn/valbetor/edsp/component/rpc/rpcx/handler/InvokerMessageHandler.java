/*
 * Serves incoming calls on the provider side. The base handler passes in requests that are already
 * deserialized; each is matched to an exported invoker by service key, and the outcome goes back
 * as a response. Invokers are registered in advance through addInvoker in a map keyed the same
 * way, so a key built from a request must equal the key built from the target invoker's URL.
 * Before the call, the request and response are bound to RPCContext, and the context is destroyed
 * whatever the outcome. Exceptions from the invoker become code, description and reason-phrase
 * headers on the response instead of propagating.
 */
package cn.valbetor.edsp.component.rpc.rpcx.handler;

import cn.valbetor.edsp.component.rpc.codec.serialize.Serializer;
import cn.valbetor.edsp.component.rpc.common.RPCContext;
import cn.valbetor.edsp.component.rpc.common.constants.RPCConstant;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.BizException;
import cn.valbetor.edsp.component.rpc.common.exception.FilterException;
import cn.valbetor.edsp.component.rpc.common.exception.RemotingException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.handler.api.AbstractMessageHandler;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class InvokerMessageHandler extends AbstractMessageHandler {

    private static Logger LOGGER = LogUtils.getBusiLogger();
    /**
     * Maps each service key to its invoker; addInvoker fills it and doHandle reads it.
     */
    private Map<String, Invoker> invokers = new HashMap<String, Invoker>();

    public InvokerMessageHandler(Serializer serializer) {
        super(serializer);
    }

    @Override
    public RPCResponse doHandle(RPCRequest request, Map attachments) {
        // A null request or an unknown service key is rejected before any context or response is
        // set up, so these failures reach the caller as exceptions rather than as error headers.
        if (request == null) {
            throw new RemotingException("Request processing excepiton: RPCRequest is null");
        }
        String invokerKey = InvokeUtils.getServiceKey(request);
        Invoker invoker = invokers.get(invokerKey);
        if (invoker == null) {
            throw new RemotingException("Service was not exported,failed to call service. service:" + invokerKey);
        }
        // A response already placed on the context is reused and decorated; otherwise a fresh one
        // is built.
        RPCResponse response = RPCContext.getContext().getResponse();
        if (response == null) {
            response = new RPCResponse();
        }
        response.setRequestId(request.getId());
        // The success code and description go in first; on failure the catch blocks below
        // overwrite the description with the error message.
        response.addHeader(RPCParamType.default_Code.getName(), RPCParamType.default_Code.getValue());
        response.addHeader(RPCParamType.default_Desc.getName(), RPCParamType.default_Desc.getValue());
        response.addHeader("requestId", String.valueOf(response.getRequestId()));
        response.addHeader("server_host", NetUtils.getLocalHost());
        // The response returns whatever serializer name the client sent in its request header.
        if (request.getHeader().containsKey(RPCParamType.serializer_name.getName()))
            response.addHeader(RPCParamType.serializer_name.getName(),
                    request.getHeader(RPCParamType.serializer_name.getName()));
        // An async call gets its async header back, by which the client deserializes the reply it
        // hands to the future.
        if (request.getHeader().containsKey(RPCConstant.ASYNC_KEY))
            response.addHeader(RPCConstant.ASYNC_KEY, request.getHeader(RPCConstant.ASYNC_KEY));
        // The invoker's protocol and port are written onto the request before RPCContext.init, so
        // the context built from that request carries them.
        request.addHeader(RPCParamType.protocol_name.getName(), invoker.getUrl().getProtocol());
        request.addHeader(RPCParamType.protocol_port.getName(), String.valueOf(invoker.getUrl().getPort()));
        // The response is set after init so that it attaches to the context created for this
        // request.
        RPCContext.init(request);
        RPCContext.getContext().setResponse(response);
        Throwable exception = null;
        try {
            // On success the invoker's own result replaces the prepared response; on failure the
            // prepared response is kept and receives the error headers.
            response = (RPCResponse) call(request, attachments, invoker);
        } catch (RpcException e) {
            exception = e;
            response.addHeader("code", RPCParamType.rpc_Exception.getValue());
            response.addHeader(RPCParamType.default_Desc.getName(), e.getMessage());
            response.addHeader(RPCParamType.http_reasonPhrase.getName(), RPCParamType.rpc_Exception.getName());
        } catch (FilterException e) {
            exception = e;
            response.addHeader("code", RPCParamType.filter_Exception.getValue());
            response.addHeader(RPCParamType.default_Desc.getName(), e.getMessage());
            response.addHeader(RPCParamType.http_reasonPhrase.getName(), RPCParamType.filter_Exception.getName());
        } catch (BizException e) {
            exception = e;
            response.addHeader("code", RPCParamType.biz_Exception.getValue());
            response.addHeader(RPCParamType.default_Desc.getName(), e.getMessage());
            response.addHeader(RPCParamType.http_reasonPhrase.getName(), RPCParamType.biz_Exception.getName());
        } catch (RemotingException e) {
            exception = e;
            response.addHeader("code", RPCParamType.remote_Exception.getValue());
            response.addHeader(RPCParamType.default_Desc.getName(), e.getMessage());
            response.addHeader(RPCParamType.http_reasonPhrase.getName(), RPCParamType.remote_Exception.getName());
        } catch (Exception e) {
            exception = e;
            response.addHeader("code", RPCParamType.unknow_Exception.getValue());
            response.addHeader(RPCParamType.default_Desc.getName(), "service Exception:" + e.toString());
            response.addHeader(RPCParamType.http_reasonPhrase.getName(), RPCParamType.unknow_Exception.getName());
        } finally {
            if (exception != null) {
                LOGGER.error("Service calling excepiton", exception);
            }
            // Runs on success and failure alike; e.g. a request started at 1000 ms and ended at
            // 1025 ms logs "request process costs 25ms".
            response.setEnd(System.currentTimeMillis());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("request process costs " + (response.getEnd() - request.getStart()) + "ms");
            }
            // Runs on every path, including when the invoker throws, so the context set up above
            // is torn down after each call.
            RPCContext.destroy();
        }
        return response;
    }

    /**
     * The first invoker registered for a service key wins; later ones with the same key are
     * silently ignored.
     */
    public void addInvoker(Invoker newInvoker) {
        String invokerKey = InvokeUtils.getServiceKey(newInvoker.getUrl());
        if (invokers.containsKey(invokerKey)) {
            return;
        }
        invokers.put(invokerKey, newInvoker);
    }

    /**
     * Declared to throw Exception so that checked failures from the invoker reach the generic
     * catch in doHandle.
     */
    private Object call(RPCRequest request, Map attachments, Invoker invoker) throws Exception {
        return invoker.call(request, attachments);
    }
}
