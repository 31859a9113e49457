/*
 * Keeps one process-wide registry of provider clusters keyed by service key, built from reference
 * configs and looked up for each outgoing call. init creates a ClusterDefaultSupport per new key,
 * gives it providers either by subscribing it as a registry listener or by creating referers for a
 * comma-separated direct address list, and stores it only once that step succeeds. call routes a
 * request to the cluster under the request's service key, so init must have run for that service
 * first; destroy removes the cluster before tearing it down.
 */
package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.component.rpc.cluster.support.ClusterDefaultSupport;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.config.api.AbstractReferenceConfig;
import cn.valbetor.edsp.component.rpc.registry.ConsumerRegistryService;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * RPC服务上下文，初始化并管理所有提供端集群<br/>
 */

public class RPCServiceContext {

    private static final Logger LOGGER = LogUtils.getSysLogger();

    /**
     * Created on the first getContext call; the registry service passed then is the one kept, and
     * arguments to later calls are ignored.
     */
    private static RPCServiceContext context;

    private ConsumerRegistryService registryService;

    /**
     * Concurrent map, so call can read it while init and destroy change it.
     */
    private Map<String, Cluster> clusters = new ConcurrentHashMap<String, Cluster>();

    public static synchronized RPCServiceContext getContext(ConsumerRegistryService registryService) {
        if (null == context) {
            context = new RPCServiceContext(registryService);
        }
        return context;
    }

    private RPCServiceContext(ConsumerRegistryService registryService) {
        this.registryService = registryService;
    }

    public void init(List<? extends AbstractReferenceConfig> referenceConfigs) {
        for (AbstractReferenceConfig config : referenceConfigs) {
            this.init(config);
        }
    }

    public synchronized void init(AbstractReferenceConfig referenceConfig) {
        URL consumerUrl = referenceConfig.getUrl();
        // A second config with the same service key is ignored and only logged at debug level, so
        // the first config's cluster and settings stay in effect.
        if (clusters.keySet().contains(InvokeUtils.getServiceKey(consumerUrl))) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Service has been initialized,repeated configuration do not work." +
                        "Service Id：" + InvokeUtils.getServiceKey(consumerUrl));
            }
            return;
        }

        Cluster cluster = new ClusterDefaultSupport();

        // The cluster is initialised with the consumer URL before either branch below hands it
        // providers.
        cluster.init(consumerUrl);

        // Direct connection is used only when the parameter is exactly "true"; any other value, or
        // the default, means registry subscription.
        if (!"true".equals(consumerUrl.getParameter(RPCParamType.direct_connection_key.getName(),
                RPCParamType.direct_connection_key.getValue()))) {
            //订阅方式
            this.subcribe(consumerUrl, cluster);
        } else {
            //直连方式
            this.connect(consumerUrl, cluster);
        }

        // Reached only if subscription or connection did not throw, so a failed setup stores no
        // cluster and a later init for the same key tries again.
        this.clusters.put(InvokeUtils.getServiceKey(consumerUrl), cluster);
    }

    public RPCResponse call(RPCRequest request, Map attachments) throws Exception {
        // The key is derived from the request and must match the one init derived from the
        // consumer URL.
        String key = InvokeUtils.getServiceKey(request);
        Cluster cluster = clusters.get(key);

        if (cluster == null) {
            throw new RpcException("Service" + key +
                    " has not been initialized or destroyed,please check it.");
        }
        return cluster.call(request, attachments);
    }

    private void subcribe(URL url, NotifyListener listener) {
        try {
            registryService.subscribe(url, listener);
        } catch (Exception e) {
            // Removes any entry under this key before rethrowing; init has not stored the new
            // cluster at this point.
            clusters.remove(InvokeUtils.getServiceKey(url));
            throw new RpcException("Service" + InvokeUtils.getServiceKey(url) + "failed to subscribe,cause:", e);
        }
    }

    private void connect(URL consumerUrl, Cluster cluster) {
        // Each comma-separated entry is parsed as a URL whose address and protocol are copied onto
        // the consumer URL, so every referer keeps the consumer's other parameters; two entries
        // give two createReferer calls that differ only in address and protocol.
        String[] prividerUrlStrArray = consumerUrl.getParameter(
                RPCParamType.direct_connection_addr.getName()).split(",");

        for (String urlStr : prividerUrlStrArray) {
            URL url = URL.valueOf(urlStr);

            consumerUrl = consumerUrl.setAddress(url.getAddress());
            consumerUrl = consumerUrl.setProtocol(url.getProtocol());

            // An entry with an empty protocol stops the loop. Referers created for earlier entries
            // are destroyed with this cluster, which init then never stores.
            if ("".equals(url.getProtocol())) {
                cluster.destroy();
                throw new RpcException("Failed to connect[" +
                        InvokeUtils.getServiceKey(url) + "] directly,protocol configration is empty.");
            }
            try {
                cluster.createReferer(consumerUrl);
            } catch (Exception e) {
                cluster.destroy();
                throw new RpcException("Failed to initialize connection,please check it! Service Id:" +
                        InvokeUtils.getServiceKey(url), e);
            }
        }
    }

    /**
     * Do destroy
     *
     * @param url url
     */
    private void doDestroy(URL url, NotifyListener listener) {
        // Nothing is unsubscribed or unregistered when no registry service was given.
        if (registryService != null) {
            registryService.unSubscribe(url, listener);
            registryService.unRegistry(url);
        }
    }

    /**
     * The cluster is removed first so new calls fail at once. It is then unsubscribed as listener,
     * the URL is unregistered and the cluster's referers are destroyed. A config whose cluster is
     * already gone is passed over.
     */
    public void destroy(AbstractReferenceConfig referenceConfig) {
        Cluster cluster = clusters.get(InvokeUtils.getServiceKey(referenceConfig.getUrl()));
        clusters.remove(InvokeUtils.getServiceKey(referenceConfig.getUrl()));
        if (cluster != null) {
            doDestroy(referenceConfig.getUrl(), cluster);
            cluster.destroy();
        }
    }
}
