/*
 * Defines a per-service cluster that is both a caller and a registry listener. It receives its
 * consumer URL, load balancer and HA strategy through setters, and rebuilds its referers from
 * routed provider URLs.
 */
package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;
import cn.valbetor.edsp.component.rpc.Caller;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;

import java.util.List;

/**
 * Cluster 服务集群：一个服务的全部引用，及其高可用策略和负载均衡。
 * 订阅时作为监听者接收注册中心的通知；每个服务一个实例。
 */
@Spi(scope = Scope.PROTOTYPE)
public interface Cluster extends Caller, NotifyListener {

    /**
     * 初始化
     */
    void init();

    /**
     * 以路由后的服务地址刷新引用
     * @param urlList
     */
    void onRefresh(List<URL> urlList);

    void setConsumerUrl(URL consumerUrl);

    void setLoadBalance(LoadBalance loadBalance);

    void setHaStrategy(HaStrategy haStrategy);

    /**
     * Direct connection adds referers to the returned list, so implementations return their live
     * list.
     */
    List<Referer> getReferers();

    LoadBalance getLoadBalance();

}
