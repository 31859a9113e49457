/*
 * Keeps one Cluster per service key for RPC consumers, held in a singleton that is created lazily.
 * init builds a cluster from the consumer URL's cluster, HA and load-balance extensions. It then
 * either subscribes the cluster to the registry as a NotifyListener or, in direct-connection mode,
 * builds referers from a list of addresses. Finally it stores the cluster under the service key.
 * call routes each request to the stored cluster for its key, so init must come first. destroy
 * takes the cluster out, unsubscribes and unregisters it, and destroys it.
 */
package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.filter.FilterUtil;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;
import cn.valbetor.edsp.component.rpc.registry.ConsumerRegistryService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
  * RPCServiceContext
  * rpc服务regist上下文管理
  * 
 */
public class RPCServiceContext {

	private static final Logger LOGGER = LogUtils.getSysLogger();
	
    /**
     * Created by the first getContext call. The registry service passed to that first call is
     * kept, and any later arguments are ignored.
     */
    private static RPCServiceContext context;

	private ConsumerRegistryService registryService;
    
    /**
     * Keyed by InvokeUtils.getServiceKey. call, init and destroy look entries up with the same
     * key, for either the URL or the request.
     */
    private Map<String, Cluster> clusters = new ConcurrentHashMap<String, Cluster>();

    public static synchronized RPCServiceContext getContext(ConsumerRegistryService registryService){
        if(null == context){
            context = new RPCServiceContext(registryService);
        }
        return context;
    }

    private RPCServiceContext(ConsumerRegistryService registryService){
        this.registryService = registryService;
    }

    /**
     * init
     * RPC服务端引用初始化。
     * 支持并发调用。
     * 
     * @param referenceConfigs
     */
    public void init(List<ReferenceConfig> referenceConfigs){
        // Configs are handled one at a time through the synchronized single-config init. If two
        // configs share a service key, the first one wins and the second only logs a warning.
        for(ReferenceConfig config : referenceConfigs){
        	init(config);
        }
    }
    
    public synchronized void init(ReferenceConfig config){
    	URL consumerUrl = config.getUrl();
        // This check and the put at the end both run inside this synchronized method, so two
        // concurrent inits cannot both register the same key.
        if(clusters.keySet().contains(InvokeUtils.getServiceKey(consumerUrl))){
            if(LOGGER.isWarnEnabled())
                LOGGER.warn("服务重复初始化，重复配置不生效!服务ID：" + InvokeUtils.getServiceKey(consumerUrl));
            return;
        }
        FilterUtil.init(consumerUrl.getParameter("rmFilters"));
        //1、根据配置获取cluster、loadbalance、ha
        Cluster cluster = prepareCluster(consumerUrl);
        //2、订阅服务，用于推送等动态刷新
        if(!"true".equals(consumerUrl.getParameter(RPCParamType.direct_connection_key.getName(),
                RPCParamType.direct_connection_key.getValue())))
            subcribe(consumerUrl, cluster);
        //3、建立各连接
        else
            connect(consumerUrl, cluster);
        //4、将Cluster放置于context
        clusters.put(InvokeUtils.getServiceKey(consumerUrl), cluster);
    }

    /**
     * call
     * RPC调用
     * @Title: call
     * @param request
     * @return
     * @throws Throwable
     */
    public RPCResponse call(RPCRequest request) throws Throwable {
        // Example: if init registered a consumer URL whose service key is K, only requests that
        // resolve to the same key K find this cluster.
        String key = InvokeUtils.getServiceKey(request);
        Cluster cluster = clusters.get(key);
        if(cluster == null){
            throw new RpcException("服务" + key + "未进行初始化或已经销毁，请检查！");
        }
        return cluster.call(request);
    }

    /**
     * prepareCluster
     * @Title: prepareCluster
     * @param consumerUrl
     * @return
     */
    private Cluster prepareCluster(URL consumerUrl){
        // Each name falls back to its RPCParamType default when the URL does not carry that
        // parameter.
        String clusterName = consumerUrl.getParameter(RPCParamType.cluster.getName(),
                RPCParamType.cluster.getValue());
        String loadBalanceName = consumerUrl.getParameter(RPCParamType.loadbalance.getName(),
                RPCParamType.loadbalance.getValue());
        String haStrategyName = consumerUrl.getParameter(RPCParamType.haStrategy.getName(),
                RPCParamType.haStrategy.getValue());
        //获取集群实现
        Cluster cluster = ExtensionLoader.getExtensionLoader(Cluster.class).getExtension(clusterName);
        //获取ha实现
        HaStrategy haStrategy = ExtensionLoader.getExtensionLoader(HaStrategy.class).getExtension(haStrategyName);
        // The strategy gets the URL before the cluster receives it, so it is configured by the
        // time the cluster can use it.
        haStrategy.setUrl(consumerUrl);
        //获取负载均衡实现
        LoadBalance loadBalance = ExtensionLoader.getExtensionLoader(LoadBalance.class).getExtension(loadBalanceName);
        //设置集群关联属性
        cluster.setHaStrategy(haStrategy);
        cluster.setLoadBalance(loadBalance);
        cluster.setConsumerUrl(consumerUrl);
        return cluster;
    }

    /**
     * subcribe
     * 异常抛出，不需要cope异常。
     * @Title: subcribe
     * @param consumerUrl
     * @param listener  通知
     */
    private void subcribe(URL consumerUrl, NotifyListener listener){
        try{
        	registryService.subscribe(consumerUrl, listener);
        }catch (Exception e){
            // Any failure from the registry is rethrown as an RpcException that keeps the original
            // cause, which aborts init.
            clusters.remove(InvokeUtils.getServiceKey(consumerUrl));
            throw new RpcException("服务"+InvokeUtils.getServiceKey(consumerUrl)+
                    "订阅失败,cause:"  , e);
        }
    }

    /**
     * connect 直连调用
     * @Title: connect
     * @param consumerUrl
     * @param cluster
     */
    private void connect(URL consumerUrl, Cluster cluster) {
        String[] prividerUrlStrArray = consumerUrl.getParameter(RPCParamType.direct_connection_addr.getName()).split(",");
        for(String urlStr : prividerUrlStrArray){
            URL url = URL.valueOf(urlStr);
            // 失败时释放之前已建立的连接
            if("".equals(url.getProtocol())) {
                // Destroying the cluster releases the referers created for earlier addresses in
                // the same list.
                cluster.destroy();
                throw new RpcException("直连服务[" + InvokeUtils.getServiceKey(url) + "]失败，协议为空！");
            }
            RefererFactory factory;
            String protocol = url.getProtocol();
            //是否有现在所支持的协议
            if("tcp".equals(protocol) || "http".equals(protocol)){
                // Both tcp and http share the "default" factory. Any other protocol name is used
                // directly as the factory extension name.
                factory = ExtensionLoader.getExtensionLoader(RefererFactory.class).getExtension("default");
            }else{
                factory = ExtensionLoader.getExtensionLoader(RefererFactory.class).getExtension(url.getProtocol());
            }
            Referer ref = null;
            try {
                ref = factory.createReferer(url);
            } catch (Exception e) {
                // One failed connection aborts the whole service: the referers built so far are
                // destroyed and the cause is kept.
                cluster.destroy();
                throw new RpcException("服务初始化连接失败，请检查！服务名：" + InvokeUtils.getServiceKey(url), e);
            }
            // A null referer is skipped, so the address list can be longer than the referer list.
            if(ref != null)
                cluster.getReferers().add(ref);
        }
        // The load balancer sees the full referer list only once, after every address has been
        // processed.
        cluster.getLoadBalance().onRefresh(cluster.getReferers());
      }

    /**
     * doDestroy
     * 关闭服务
     * @Title: doDestroy
     * @param consumerUrl
     */
    private void doDestroy(URL consumerUrl, NotifyListener listener){
        // With no registry service there is nothing to unsubscribe from, so only the cluster
        // itself is destroyed.
        if(registryService != null){
        	registryService.unSubscribe(consumerUrl, listener);
        	//把自己也去注册下
        	registryService.unRegistry(consumerUrl);
        }
    }

    /**
     * destroy
     * @Title: destroy
     * @param referenceConfig
     */
	public void destroy(ReferenceConfig referenceConfig) {
		Cluster cluster = clusters.get(InvokeUtils.getServiceKey(referenceConfig.getUrl()));
		// The entry is removed before teardown, so calls that arrive during teardown fail fast
		// with "not initialised" and do not reach a half-destroyed cluster.
		clusters.remove(InvokeUtils.getServiceKey(referenceConfig.getUrl()));
		// A config whose cluster is already gone is passed over; otherwise its referers are destroyed too.
		if(cluster != null){
			// The cluster was the listener given to subscribe, so it is also the object passed to
			// unsubscribe.
			doDestroy(referenceConfig.getUrl(), cluster);
			cluster.destroy();
		}
	}

}
