package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

import java.util.List;

/**
  * LoadBalance 负载均衡
  * 
 */
@Spi(scope=Scope.PROTOTYPE)
public interface LoadBalance {

    /**
     * onRefresh
     * @Title: onRefresh
     * @param referers
     */
    void onRefresh(List<Referer> referers);

    /**
     * select
     * @Title: select
     * @param request
     * @return
     */
    Referer select(RPCRequest request);

    /**
     * getReferers
     * @Title: getReferers
     * @return
     */
    List<Referer> getReferers();

}
