/*
 * Calls one provider chosen by the load balancer and, on failure, repeats selection and call up to
 * a retry count read from the first referer's URL, returning the first successful response. A
 * timeout is rethrown at once; other failures are kept, and after the last attempt the last cause
 * is wrapped in an RpcException.
 */
package cn.valbetor.edsp.component.rpc.cluster.ha;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 失败自动切换，可重试，当出现失败时，重试其他服务器。<br/>
 *
 */
public class FailOverHaStrategy extends AbstractHaStrategy {

    private static final Logger logger = LogUtils.getSysLogger();

    @Override
    public RPCResponse select(Collection<Referer> referers, RPCRequest request, Map<String, Object> attachments,
                              LoadBalance loadBalance) throws Exception {
        // The retry count is read from the first referer only, so the collection must not be
        // empty; it counts total attempts, so 1 means a single call and 0 means no call and an
        // immediate RpcException.
        String retryValue = referers.iterator().next().getUrl().getParameter(
                RPCParamType.retry_key.getName(), RPCParamType.retry_key.getValue());

        Object data = request.getData();
        Exception ex = null;
        int retry = Integer.parseInt(retryValue);
        for (int i = 0; i < retry; i++) {
            Referer referer = null;
            RPCResponse response = null;
            // The original data is restored before every attempt so a failed call that replaced it
            // does not change what the next attempt sends.
            request.setData(data);
            try {
                // The load balancer is not told which referer failed, so a retry may pick the same
                // one.
                referer = loadBalance.select(referers, request);
                response = referer.call(request, attachments);
                // Logged only when an earlier attempt failed; if the first two of three attempts
                // fail, it reports "tried 3 times".
                if (ex != null && logger.isWarnEnabled()) {
                    logger.warn("Service " + request.getHeader("serviceId") + " has tried " + (i + 1) +
                            " times, call successfully!!!"
                            + "last failed cause:" + ex.getMessage());
                }
                return response;
            } catch (RPCTimeoutException e) {
                throw e;
            } catch (Exception e) {
                ex = e;
            }
        }

        String msg = "Service " + request.getHeader("serviceId") +
                " has tried " + retry + " times,all failed! last failed cause: " + (ex == null ? null : ex.getMessage());
        logger.error(msg);
        throw new RpcException(msg, ex);
    }
}
