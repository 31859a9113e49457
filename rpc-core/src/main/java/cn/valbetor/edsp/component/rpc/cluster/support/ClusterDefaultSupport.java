/*
 * Keeps one referer per provider URL for a single consumer service and sends each call through
 * router filtering, then the HA strategy with the current load balance. notify is fed lists of
 * providers, configurators or routers. Provider lists add and destroy referers. Configurator lists
 * merge parameters into every referer and choose the HA strategy and load balance again. Router
 * lists replace the router URLs that call uses. init must run before createReferer or notify,
 * because both read consumerUrl.
 */
package cn.valbetor.edsp.component.rpc.cluster.support;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.Cluster;
import cn.valbetor.edsp.component.rpc.cluster.HaStrategy;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.cluster.router.RouterRule;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.filter.FilterManager;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * 
 * 集群的默认实现
 *
 */
public class ClusterDefaultSupport implements Cluster {

	private static Logger logger = LogUtils.getSysLogger();

	private URL consumerUrl;

	private HaStrategy haStrategy;

	private LoadBalance loadBalance;

	private List<RouterRule> routerRules;

	/**
	 * Keyed by the provider URL as received, not the merged URL the referer was built from, so
	 * notify can compare keys with newly notified lists.
	 */
	private Map<URL, Referer> referers = new ConcurrentHashMap<>();
	/**
	 * notify replaces or clears this list as a whole, and call iterates it while that can happen;
	 * the copy-on-write list gives call a fixed snapshot.
	 */
	private List<URL> routers = new CopyOnWriteArrayList<>();
	/**
	 * A non-empty configurator notification replaces this field with the notified list itself.
	 */
	private List<URL> configurators = new ArrayList<>();

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public URL getUrl() {
		return consumerUrl;
	}

	@Override
	public RPCResponse call(RPCRequest request, Map<String, Object> attachments) throws Exception {
		// An empty map fails at once, before routing or the HA strategy run.
		if (referers.size() == 0) {
			throw new RpcException("No available service providers:" + InvokeUtils.getServiceKey(request));
		}
		List<Referer> routerReferers = new ArrayList<>(referers.values());
		// Each router URL runs through every rule in turn, and each rule gets the previous rule's
		// output. With no router URLs, every referer is passed on unfiltered.
		for (URL router : routers) {
			for (RouterRule routerRule : routerRules) {
				routerReferers = routerRule.router(router, routerReferers);
			}
		}
		try {
			return haStrategy.select(routerReferers, request, attachments, loadBalance);
		} catch (Exception e) {
			logger.error("An excepiton occurred in service " + InvokeUtils.getServiceKey(request) + " calling procedure." + e.getMessage());
			throw new RpcException("An excepiton occurred in service " + InvokeUtils.getServiceKey(request) + " calling procedure.", e);
		}
	}

	@Override
	public void destroy() {
		// 释放所有Referer
		for (Referer referer : referers.values()) {
			referer.destroy();
		}
	}

	@Override
	public void init(URL url) {
		this.consumerUrl = url;
		this.routerRules = ExtensionUtil.getAdditionalExtensionImpl(RouterRule.POINT);
		this.haStrategy = (HaStrategy) ExtensionUtil.getExtensionPointImpl("rpc-core.haStrategy", "rpc-core.haStrategy." + url.getParameter(RPCParamType.haStrategy.getName(), RPCParamType.haStrategy.getValue()));
		this.loadBalance = (LoadBalance) ExtensionUtil.getExtensionPointImpl("rpc-core.loadBalance", "rpc-core.loadBalance." + url.getParameter(RPCParamType.loadbalance.getName(), RPCParamType.loadbalance.getValue()));
	}

	public void notify(List<URL> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Only the first URL's category and protocol are read, so the whole list is handled as
		// that one category. A missing category counts as "providers".
		String category = list.get(0).getParameter("category", "providers");
		String protocol = list.get(0).getProtocol();
		if (RPCParamType.service_provider.getValue().equals(category)) {
			// An "empty" provider URL means no providers are left. Every referer whose key
			// protocol is not "mq" is removed and destroyed, and mq referers stay.
			if ("empty".equals(protocol)) {
				for (Iterator<Map.Entry<URL, Referer>> its = referers.entrySet().iterator(); its.hasNext();) {
					Map.Entry<URL, Referer> en = its.next();
					if (!"mq".equals(en.getKey().getProtocol())) {
						// 销毁远程链接
						Referer referer = referers.get(en.getKey());
						// The entry leaves the map before its referer is destroyed, so a later
						// call that copies the values does not see it.
						its.remove();
						referer.destroy();
					}
				}
				return;
			}
			// 销毁不在通知列表中的链接
			for (Iterator<Map.Entry<URL, Referer>> its = referers.entrySet().iterator(); its.hasNext();) {
				Map.Entry<URL, Referer> en = its.next();
				if (!"mq".equals(en.getKey().getProtocol())) {
					// Matching relies on URL equality. A non-mq referer whose URL is absent from
					// the new list is dropped.
					if (!list.contains(en.getKey())) {
						// 销毁远程链接
						Referer referer = referers.get(en.getKey());
						its.remove();
						referer.destroy();
					}
				}
			}
			boolean isRefreshLBAndHA = false;
			// 判断链接是否已存在
			for (URL url : list) {
				// Only URLs without an existing referer get a new one. Existing referers are kept
				// as they are.
				if (referers.get(url) == null) {
					createReferer(url);
					// A reselection is triggered only when a newly added provider URL carries its
					// own loadbalance or haStrategy parameter.
					if (url.getParameter(RPCParamType.loadbalance.getName()) != null || url.getParameter(RPCParamType.haStrategy.getName()) != null) {
						isRefreshLBAndHA = true;
					}
				}
			}
			// 判断负载均衡和容错算法是否需要更新
			if (isRefreshLBAndHA) {
				refreshLBAndHA();
			}
		} else if (RPCParamType.configurator_category.getValue().equals(category)) {
			if ("empty".equals(protocol)) {
				configurators.clear();
			} else {
				configurators = list;
			}

			// The new configurators are merged into every referer first, then the HA strategy and
			// load balance are chosen again from them.
			mergeAll();
			refreshLBAndHA();
		} else if (RPCParamType.router_category.getValue().equals(category)) {
			if ("empty".equals(protocol)) {
				routers.clear();
			} else {
				// The notified list is copied, so later changes to the caller's list do not reach
				// routing.
				routers = new CopyOnWriteArrayList<>(list);
			}
		} else {
			// An unknown category is only logged, and nothing else changes.
			logger.warn("Unsupported category " + category + " in notified consumerUrl: " + list.get(0) + " to consumer " + NetUtils.getLocalAddress());
		}
	}

	@Override
	public void createReferer(URL url) {
		// The referer factory is chosen by the provider URL's inProtocol parameter. The referer is
		// built from the merged URL, wrapped in the filter chain and stored under the raw URL.
		RefererFactory refererFactory = (RefererFactory) ExtensionUtil.getExtensionPointImpl("rpc-core.refererFactory", "rpc-core.refererFactory." + url.getParameter(RPCParamType.inProtocol.getName(), RPCParamType.inProtocol.getValue()));
		Referer referer = FilterManager.buildRefererChain(refererFactory.createReferer(mergeConusmerUrl(url)));
		referers.put(url, referer);
	}

	private void mergeAll() {
		for (Referer referer : referers.values()) {
			mergeReferUrl(referer);
		}
	}

	private void refreshLBAndHA() {
		// The consumer URL's values are the starting point. Referer URL parameters override them
		// in key set order, then configurators override in list order, and the last value found
		// for each name wins.
		String ha = consumerUrl.getParameter(RPCParamType.haStrategy.getName(), RPCParamType.haStrategy.getValue());
		String lb = consumerUrl.getParameter(RPCParamType.loadbalance.getName(), RPCParamType.loadbalance.getValue());
		for (URL url : referers.keySet()) {
			if (url.getParameter(RPCParamType.haStrategy.getName()) != null) {
				ha = url.getParameter(RPCParamType.haStrategy.getName());
			}
			if (url.getParameter(RPCParamType.loadbalance.getName()) != null) {
				lb = url.getParameter(RPCParamType.loadbalance.getName());
			}
		}
		for (URL url : configurators) {
			if (url.getParameter(RPCParamType.haStrategy.getName()) != null) {
				ha = url.getParameter(RPCParamType.haStrategy.getName());
			}
			if (url.getParameter(RPCParamType.loadbalance.getName()) != null) {
				lb = url.getParameter(RPCParamType.loadbalance.getName());
			}
		}
		// 刷新容错策略和负载均衡
		this.haStrategy = (HaStrategy) ExtensionUtil.getExtensionPointImpl("rpc-core.haStrategy", "rpc-core.haStrategy." + ha);
		this.loadBalance = (LoadBalance) ExtensionUtil.getExtensionPointImpl("rpc-core.loadBalance", "rpc-core.loadBalance." + lb);
	}

	private void mergeReferUrl(Referer referer) {
		Map<String, String> map = new HashMap<>();
		// Configurators are applied in list order, so a later matching one overwrites keys from
		// earlier ones. refresh is called even when no configurator matches and the map is empty.
		for (URL url : configurators) {
			// 非运行状态
			if (!url.getParameter("enabled", true)) {
				continue;
			}
			// 没有Ip或是本Ip
			if (!("0.0.0.0".equals(url.getIp()) || referer.getUrl().getIp().equals(url.getIp()))) {
				continue;
			}
			// 端口为0或是本端口
			if (!(url.getPort() == 0 || url.getPort() == referer.getUrl().getPort())) {
				continue;
			}
			map.putAll(url.getParameters());
		}
		referer.refresh(map);
	}

	private URL mergeConusmerUrl(URL url) {
		// The result keeps the provider's protocol, host, port and path. Consumer parameters form
		// the base and provider parameters override them: a consumer timeout of 3000 with a
		// provider timeout of 5000 gives 5000.
		URL mergeUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath(), consumerUrl.getParameters());
		mergeUrl = mergeUrl.addParameters(url.getParameters());
		return mergeUrl;
	}

}
