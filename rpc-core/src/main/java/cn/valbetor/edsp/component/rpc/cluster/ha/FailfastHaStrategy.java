/*
 * Makes exactly one attempt: the load balancer picks a referer and its call result or exception is
 * passed straight back with no retry.
 */
package cn.valbetor.edsp.component.rpc.cluster.ha;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.Collection;
import java.util.Map;

/**
 * 快速失败，只发起一次调用，失败立即报错。<br/>
 *
 */
public class FailfastHaStrategy extends AbstractHaStrategy {

    @Override
    public RPCResponse select(Collection<Referer> referers, RPCRequest request,
                              Map<String, Object> attachments, LoadBalance loadBalance) throws Exception {
        Referer refer = loadBalance.select(referers, request);
        return refer.call(request, attachments);
    }
}
