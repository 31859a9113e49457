/*
 * Contract for a high-availability strategy that turns a request and a LoadBalance into a
 * response. Each cluster loads one by name.
 */
package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

/**
  * HaStrategy 高可用策略
  *
 */
@Spi(scope= Scope.PROTOTYPE)
public interface HaStrategy {

    /**
     * RPCServiceContext passes the consumer URL here before it attaches the strategy to the
     * cluster.
     */
    public void setUrl(URL url);

    /**
     * 高可用策略
     * @Title: call
     * @param request
     * @param loadBalance
     * @return
     * @throws Throwable
     */
    RPCResponse call(RPCRequest request, LoadBalance loadBalance) throws Throwable;

}
