/*
 * Keeps the referer list given at the latest refresh and picks one per request. Zero referers, or
 * a subclass result of null, raises an exception. One referer is returned directly, and only a
 * larger list is handed to the subclass.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 负载均衡基类：保存集群刷新时给出的引用列表，多于一个时才由子类选择
 */
public abstract class AbstractLoadBalance implements LoadBalance {

    /**
     * Starts empty, so a select before the first refresh throws.
     */
    private List<Referer> referers = new ArrayList<Referer>();

    @Override
    public void onRefresh(List<Referer> referers) {
        // Keeps the caller's list object itself, so later changes to that list are seen by select.
        this.referers = referers;
    }

    @Override
    public Referer select(RPCRequest request) {
        List<Referer> referers = getReferers();
        Referer ref = null;
        // Example: three referers go to doSelect, one is returned as is, and none leaves ref null
        // and throws below.
        if (referers.size() > 1) {
            ref = doSelect(request);
        } else if (referers.size() == 1) {
            ref = referers.get(0);
        }
        if (ref == null) {
            throw new RpcException(this.getClass().getSimpleName() + " no available service providers, call request:" + request.getHeader());
        }
        return ref;
    }

    @Override
    public List<Referer> getReferers() {
        return referers;
    }

    /**
     * 从当前引用列表中选择一个
     * @param request
     * @return
     */
    public abstract Referer doSelect(RPCRequest request);

}
