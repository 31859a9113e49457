/*
 * Consumer-side wrapper around a registry chosen by the registry URL's protocol. The constructor
 * resolves an IRegistryFactory extension by that protocol and builds the registry from it. The
 * subscribe methods register consumer URLs and attach caller-supplied listeners. The internal
 * listener feeds update, which keeps a provider cache keyed by path, version and group. stop
 * destroys the registry, so no other method should be used after it.
 */
package cn.valbetor.edsp.component.rpc.registry;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;
import cn.valbetor.edsp.midware.registry.api.RegistryService;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * consumer注册中心服务
 */
public class ConsumerRegistryService {

    private final static Logger sysLog = LogUtils.getSysLogger();

    private RegistryService registry;

    private URL registryURL;

    /**
     * Keys are URLs built in update from path, provider, version and group. Entries are added or
     * removed only by update, which runs only through the listener field.
     */
    private final Map<URL, List<URL>> cachedProviders;


    private NotifyListener listener = new NotifyListener() {
        @Override
        public void notify(List<URL> urls) {
            update(urls);
        }
    };

    public ConsumerRegistryService(URL registryUrl) {
        // tcp, http, consumer and provider are rejected before any lookup, because the protocol is
        // used as the extension name of the registry factory. Any other protocol goes on to the
        // extension lookup.
        if ("tcp".equals(registryUrl.getProtocol()) || "http".equals(registryUrl.getProtocol())
        		|| "consumer".equals(registryUrl.getProtocol()) || "provider".equals(registryUrl.getProtocol())) {
            throw new RpcException("注册中心初始化异常，请填写正确的url，当前url：" + registryUrl);
        }
        this.registryURL = registryUrl;
        this.cachedProviders = new ConcurrentHashMap<URL, List<URL>>();
        IRegistryFactory factory = ExtensionLoader.getExtensionLoader(IRegistryFactory.class).getExtension(registryURL
                .getProtocol());
        if (sysLog.isDebugEnabled()) {
            sysLog.debug("registry configure: " + registryURL);
        }
        this.registry = factory.getRegistry(registryURL);

        sysLog.info("registry start finished");
    }

    /**
     * 订阅服务
     * @param urls
     */
    public List<URL> subscribe(List<URL> urls,NotifyListener listener) {
        // Collects the current providers for each URL via lookup, then registers and subscribes
        // that URL with the given listener. The result concatenates the lookups in input order and
        // keeps duplicates; an empty input list returns an empty list.
        List<URL> urlList = new ArrayList<URL>();
        for (URL url : urls) {
        	urlList.addAll(this.registry.lookup(url));
            doSubscribe(url,listener);
        }
        return urlList;
    }

    /**
     * 订阅服务
     * @param url
     */
    public void subscribe(URL url, NotifyListener listener) {
        // Unlike the list form, this does no lookup. It registers the URL once and then subscribes
        // three derived URLs (provider, configurator and router categories) with the same
        // listener, so the listener may be notified for each category.
        this.registry.register(url);
        this.registry.subscribe(this.getSubUrl(url), listener);
        this.registry.subscribe(this.getConfiguratorSubUrl(url), listener);
        this.registry.subscribe(this.getRouterSubUrl(url), listener);
    }

    /**
     * 取消注册服务
     * @param url
     */
    public void unRegistry(URL url) {
    	this.registry.unregister(url);
    }

    /**
     * 取消订阅服务
     * @param url
     */
    public void unSubscribe(URL url, NotifyListener listener) {
        this.registry.unsubscribe(url, listener);
    }

    /**
     * 释放注册中心
     */
    public void stop() {
        this.registry.destroy();
        sysLog.info("registry stop finished");
    }

    private void update(List<URL> urls) {
        // An empty or null notification changes nothing, so clearing a cache entry needs a list
        // whose first URL has protocol "empty".
        if (null == urls || urls.size() == 0) {
            return;
        }
        URL first = urls.get(0);
        // The key comes from the first URL only: its path, the default provider value, and its
        // version and group parameters, falling back to their defaults. Notifications for the same
        // path, version and group therefore replace one another.
        URL key = new URL(null, null, 0, first.getPath(),
                new String[]{
                        RPCParamType.service_provider.getName(), RPCParamType.service_provider.getValue(),
                        RPCParamType.service_version.getName(), first.getParameter(RPCParamType.service_version.getName(), RPCParamType.service_version.getValue()),
                        RPCParamType.service_group.getName(), first.getParameter(RPCParamType.service_group.getName(), RPCParamType.service_group.getValue())});
        if (!"empty".equals(first.getProtocol())) {
            cachedProviders.put(key, urls);
        } else {
            cachedProviders.remove(key);
        }
    }

    private void doSubscribe(URL url, NotifyListener listener) {
    	this.registry.register(url);
    	this.registry.subscribe(url, listener);
    }

    public URL getRegistryURL() {
        return registryURL;
    }

    public void setRegistryURL(URL registryURL) {
        this.registryURL = registryURL;
    }

    private URL getSubUrl(URL url) {
        // The returned URL is used as is, so the subscription depends on addParameter giving back
        // a URL that carries the new parameter.
        return url.addParameter(RPCParamType.service_provider.getName(), RPCParamType.service_provider.getValue());
    }

    private URL getConfiguratorSubUrl(URL url) {
        return url.addParameter(RPCParamType.configurator_category.getName(), RPCParamType.configurator_category.getValue());
    }

    private URL getRouterSubUrl(URL url) {
        return url.addParameter(RPCParamType.router_category.getName(), RPCParamType.router_category.getValue());
    }
}
