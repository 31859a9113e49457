/*
 * Holds one registry client for the consumer side, built from a registry URL whose protocol picks
 * the registry factory extension. The list form of subscribe registers and subscribes each URL
 * exactly as given, then returns a lookup of the last one. The single-URL form registers the URL
 * and subscribes three derived URLs (provider, configurator and router parameters) with one
 * listener, and unSubscribe removes those same three. stop destroys the registry held since
 * construction.
 */
package cn.valbetor.edsp.component.rpc.registry;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;
import cn.valbetor.edsp.midware.registry.api.RegistryService;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ConsumerRegistryService {

	private static final Logger sysLog = LogUtils.getSysLogger();
	private RegistryService    registry;
	private URL				   registryURL;

	public ConsumerRegistryService(URL registryUrl) {
		
		// Only tcp, http, consumer and provider are refused here; any other protocol is kept and
		// decides the factory extension looked up below.
		if( !"tcp".equals(registryUrl.getProtocol()) && !"http".equals(registryUrl.getProtocol())
				&& !"consumer".equals(registryUrl.getProtocol()) && !"provider".equals(registryUrl.getProtocol())){
			registryURL = registryUrl;
		}else{
			throw new RpcException("An excepiton occured when registy was initialized,please input correct url,current url:"+registryUrl);
		}
		
		// The implementation key is the prefix plus the protocol, e.g. a URL with protocol x asks
		// for registry.registryFactory.x.
		IRegistryFactory factory = (IRegistryFactory) ExtensionUtil.getExtensionPointImpl("registry.registryFactory",
				"registry.registryFactory." + registryURL.getProtocol());
		sysLog.debug("registry configure: " + registryURL);
		registry = factory.getRegistry(registryURL);
		sysLog.info("registry start finished");
	}

	public List<URL> subscribe(List<URL> urls, NotifyListener listener) {
		List<URL> urlList = new ArrayList<URL>();
		for (URL url : urls) {
			doSubscribe(url, listener);
		}
		// An empty list subscribes nothing and returns the new empty list; otherwise only the last
		// URL is looked up, so earlier URLs are subscribed but their providers are not returned.
		if (urls.size() > 0) {
			urlList = registry.lookup(urls.get(urls.size() - 1));
		}
		return urlList;
	}

	public void subscribe(URL url, NotifyListener listener) {
		// The URL itself is registered, while the subscriptions go to the URLs addParameter
		// returns, so the listener hears providers, configurators and routers.
		registry.register(url);
		registry.subscribe(getSubUrl(url), listener);
		registry.subscribe(getConfiguratorSubUrl(url), listener);
		registry.subscribe(getRouterSubUrl(url), listener);
	}

	public void unRegistry(URL url){
		registry.unregister(url);
	}
	
	/**
	 * Uses the same three helpers as subscribe, so each removed subscription matches one added
	 * there; the URL stays registered until unRegistry is called.
	 */
	public void unSubscribe(URL url, NotifyListener listener) {
		registry.unsubscribe(getSubUrl(url), listener);
		registry.unsubscribe(getConfiguratorSubUrl(url), listener);
		registry.unsubscribe(getRouterSubUrl(url), listener);
	}

	public void stop() {
		registry.destroy();
		sysLog.info("registry stop finished");
	}

	private void doSubscribe(URL url, NotifyListener listener) {
		registry.register(url);
		registry.subscribe(url, listener);

	}
	
	
	public URL getRegistryURL() {
		return registryURL;
	}

	/**
	 * The registry was built from the URL given to the constructor, so setting a new one changes
	 * only what getRegistryURL returns.
	 */
	public void setRegistryURL(URL registryURL) {
		this.registryURL = registryURL;
	}

	private URL getSubUrl(URL url) {
        return url.addParameter(RPCParamType.service_provider.getName(), RPCParamType.service_provider.getValue());
	}
	
	private URL getConfiguratorSubUrl(URL url) {
        return url.addParameter(RPCParamType.configurator_category.getName(), RPCParamType.configurator_category.getValue());
	}
	
	private URL getRouterSubUrl(URL url) {
        return url.addParameter(RPCParamType.router_category.getName(), RPCParamType.router_category.getValue());
	}

	
}
