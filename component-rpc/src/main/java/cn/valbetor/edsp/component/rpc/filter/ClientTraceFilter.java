/*
 * Writes client-send (CS) and client-receive (CR) trace records as JSON to the "sys.monitor.links"
 * logger around each outgoing consumer call, and does nothing when that logger's info level is
 * off. doBefore takes the trace ID and parent span from the request being served on this thread if
 * there is one, otherwise from the outgoing request, then stamps them into the outgoing headers.
 * doAfter derives the next span from the response or from the stamped request header. When a
 * served request exists, doAfter writes that span back so a later outgoing call from the same
 * request continues the numbering. Both methods read the target URL that FirstFilter stores under
 * "urlKey", and doBefore passes the service name to doAfter under "name".
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.common.RPCContext;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.filter.Filter;
import cn.valbetor.edsp.component.rpc.common.filter.IFilter;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.MDC;

@SpiMeta
@Activation(sequence = 10, key = "consumer")
public class ClientTraceFilter extends Filter<RPCRequest, RPCResponse> implements IFilter<RPCRequest, RPCResponse> {

    private static Logger logger = LogUtils.getDefLogger("sys.monitor.links");

    public String getFilterId() {
        return getClass().getSimpleName();
    }

    /**
     * 处理请求方发出请求
     * 
     * @param request
     *            封装的请求信息
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean doBefore(RPCRequest request, RPCResponse rpcRespnse,
            Object... args) throws Throwable {

        if (logger.isInfoEnabled()) {
            Map<String, Object> attachements = (Map<String, Object>) args[1];
            URL serverUrl = (URL) attachements.get("urlKey");
            String serviceName = null;
            String traceId = null;
            String pSpanId = null;
            int spanId = 1;
            //默认为CS为开始
            if (RPCContext.getContext().getRequest() != null) {
                RPCRequest serverRequest = RPCContext.getContext().getRequest();
                traceId = serverRequest.getHeader()
                        .get("traceId");
                traceId = traceId == null ? "-1" : traceId;
                pSpanId = serverRequest.getHeader()
                        .get("pSpanId");
                serviceName = InvokeUtils.getServiceKey(serverRequest);
                if (pSpanId != null) {
                    // For example, an incoming pSpanId of "3" gives spanId 4; a value that is not
                    // an integer throws NumberFormatException.
                    spanId = (Integer.valueOf(pSpanId) + 1);
                }
            } else {
                traceId = request.getHeader().get("traceId");
                traceId = traceId == null ? "-1" : traceId;
                pSpanId = request.getHeader()
                        .get("pSpanId");
                // With no served request, spanId stays 1 and a missing parent becomes "-1", which
                // doAfter treats as no parent.
                pSpanId = pSpanId == null ? "-1" : pSpanId;
            }

            JSONObject message = new JSONObject();
            message.put("spanId", spanId);
            message.put("pSpanId", pSpanId);
            message.put("type", "CS");
            message.put("sync",
                    serverUrl.getParameter(RPCParamType.sync_key.getName(),
                            RPCParamType.sync_key.getValue()));
            message.put("name", serviceName);
            message.put("targetAppId",
                    serverUrl.getParameter("APP_ID", "default"));
            message.put("targetIp", serverUrl.getHost());
            message.put("targetPid", serverUrl.getParameter("pid", "default"));
            message.put("protocol", serverUrl.getProtocol());
            
            // Puts the trace ID into the SLF4J MDC so log lines on this thread carry it.
            MDC.put("CONSUMER_SEQ_NO", traceId);
            logger.info(message.toJSONString());
            request.getHeader().put("traceId", traceId);
            // The outgoing header's pSpanId now holds this call's span, for example "4", which
            // doAfter reads back.
            request.getHeader().put("pSpanId", String.valueOf(spanId));
            attachements.put("name", serviceName);
        }
        return true;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public void doAfter(RPCRequest request, RPCResponse rpcResponse,
            Object... args) throws Throwable {
        if (logger.isInfoEnabled()) {
            Map<String, Object> attachements = (Map<String, Object>) args[1];
            URL serverUrl = (URL) attachements.get("urlKey");
            // Calls over the "mq" protocol get no CR record.
            if ("mq".equals(serverUrl.getProtocol())) {
                return;
            }
            MDC.put("CONSUMER_SEQ_NO", request.getHeader("traceId"));
            String serviceName = (String) attachements.get("name");
            String pSpanId = null;
            int spanId = -1;
            pSpanId = rpcResponse.getHeader().get("pSpanId");
            // A response pSpanId of "7" gives 8; otherwise the request's "4" from doBefore gives
            // 5, and "-1" leaves spanId at -1.
            if (pSpanId != null) {
                spanId = (Integer.valueOf(pSpanId) + 1);
            } else {
                pSpanId = request.getHeader("pSpanId");
                if (!"-1".equals(request.getHeader("pSpanId"))) {
                    spanId = (Integer.valueOf(pSpanId) + 1);
                }
            }
            JSONObject message = new JSONObject();
            message.put("pSpanId", pSpanId);
            message.put("spanId", spanId);
            message.put("type", "CR");
            message.put("sync",
                    serverUrl.getParameter(RPCParamType.sync_key.getName(), RPCParamType.sync_key.getValue()));
            message.put("name", serviceName);
            message.put("targetAppId", serverUrl.getParameter("APP_ID", "default"));
            message.put("targetIp", serverUrl.getHost());
            message.put("targetPid", serverUrl.getParameter("pid", "default"));
            message.put("protocol", serverUrl.getProtocol());
            // The status is SUCCESS only when the response code equals the default code value, so
            // a missing code counts as FAIL.
            if (RPCParamType.default_Code.getValue().equals(rpcResponse.getHeader().get("code"))) {
                message.put("status", "SUCCESS");
            }else {
                message.put("status", "FAIL");
            }
            if (RPCContext.getContext().getRequest() != null) {
                RPCRequest serverRequest = RPCContext.getContext().getRequest();
                // Storing the span in the served request lets the next outgoing call from it start
                // here: pSpanId "5" gives spanId 6 in that call's doBefore.
                serverRequest.getHeader().put("pSpanId", String.valueOf(spanId));
                if(pSpanId != null){
                    spanId = (Integer.valueOf(pSpanId) + 1);
                }
            }
            
            logger.info(message.toJSONString());
        }
    }
}
