/*
 * Handles the trivial cases before subclass selection: one referer is returned as is, two or more
 * go to doSelect, and none, or a null from doSelect, raises an RpcException naming the subclass
 * and request. Subclasses therefore only see collections of at least two referers.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

import java.util.Collection;

/**
 * 提供负载均衡基类<br/>
 *
 */
public abstract class AbstractLoadBalance implements LoadBalance {

    @Override
    public Referer select(Collection<Referer> referers, RPCRequest request) {
        Referer ref = null;
        if (referers.size() > 1) {
            ref = doSelect(referers, request);
        } else if (referers.size() == 1) {
            ref = referers.iterator().next();
        }

        if (ref != null) {
            return ref;
        }
        throw new RpcException(this.getClass().getSimpleName() +
                "no available service providers ,call request:" + request);
    }

    /**
     * Do select
     *
     * @param referers    referers
     * @param request     request
     * @return referer
     */
    public abstract Referer doSelect(Collection<Referer> referers, RPCRequest request);

}
