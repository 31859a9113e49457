/*
 * Builds IP and port routing rules from provider URLs and filters provider lists by them. update
 * merges the router_ip and router_port parameters of all URLs into one rule map, then assigns it
 * to the field. route keeps a URL only if its host passes the IP rule and its port is in the port
 * set; a missing rule lets every URL through. update must run before route, because route reads
 * the rule map without a null check.
 */
package cn.valbetor.edsp.component.rpc.cluster.router;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.IpFilterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Router {

	private Map<String, Set<String>> serverRouterContainer = null;
	private Map<String, Set<String>> clientRouterContainer = null;

	/**
	 * 更新最新地址
	 * 
	 * @param urls
	 */
	public void update(List<URL> urls) {
		Map<String, Set<String>> clientRouterContainer = new ConcurrentHashMap<String, Set<String>>();
		// Rules are collected in new local maps and assigned to the fields only after every URL
		// has been read.
		Map<String, Set<String>> serverRouterContainer = new ConcurrentHashMap<String, Set<String>>();
		for (URL url : urls) {
			String ips = url.getParameter(RPCParamType.router_ip.getName(), RPCParamType.router_ip.getValue());
			String ports = url.getParameter(RPCParamType.router_port.getName(), RPCParamType.router_port.getValue());
			// IP rules from all URLs are unioned; IpFilterUtil.init turns each parameter value
			// into the entries that checkLoginIP later matches against.
			if(StringUtils.isNotEmpty(ips)) {
				// 解析ip路由规则
				if(serverRouterContainer.containsKey(RPCParamType.router_ip.getName())){
					Set<String> ipSet = serverRouterContainer.get(RPCParamType.router_ip.getName());
					if(null == ipSet){
						ipSet = new HashSet<String>();
						ipSet.addAll(IpFilterUtil.init(ips));
						serverRouterContainer.put(RPCParamType.router_ip.getName(),ipSet);
					}else{
						ipSet.addAll(IpFilterUtil.init(ips));
					}
				}else{
					Set<String> ipSet = new HashSet<String>();
					ipSet.addAll(IpFilterUtil.init(ips));
					serverRouterContainer.put(RPCParamType.router_ip.getName(),ipSet);
				}
			}
			if(StringUtils.isNotEmpty(ports)) {
				// 按分号拆分端口列表
				String[] portStrs = ports.split(";");
				if(portStrs.length <= 0){
					continue;
				}
				// Ports are kept as strings, so a value such as "8080;8081" adds the entries 8080
				// and 8081, unioned across URLs.
				if(serverRouterContainer.containsKey(RPCParamType.router_port.getName())){
					Set<String> portSet = serverRouterContainer.get(RPCParamType.router_port.getName());
					if(null == portSet){
						portSet = new HashSet<String>();
						portSet.addAll(Arrays.asList(portStrs));
						serverRouterContainer.put(RPCParamType.router_port.getName(),portSet);
					}else{
						portSet.addAll(Arrays.asList(portStrs));
					}
				}else{
					Set<String> portSet = new HashSet<String>();
					portSet.addAll(Arrays.asList(portStrs));
					serverRouterContainer.put(RPCParamType.router_port.getName(),portSet);
				}
			}
		}
		this.serverRouterContainer = serverRouterContainer;
		this.clientRouterContainer = clientRouterContainer;
	}
	
	/**
	 * 获取路由服务提供者
	 * 
	 * @return List<URL> 遵守路由列表
	 */
	public List<URL> route(List<URL> urls) {
		return doIPAndPortRoute(urls);
	}
	/**
	 * 从服务列表中剔除掉不在ip、port规则范围内的远程服务
	 * @param urls 已注册的远程服务
	 * @return 过滤ip后符合规则的远程服务
	 */
	public List<URL> doIPAndPortRoute(List<URL> urls) {

		// A new list is returned; the input is left unchanged, and surviving URLs keep their
		// order.
		List<URL> afterRouterlocalUrls = new ArrayList<URL>();
		for (URL url : urls) {
			if(null != this.serverRouterContainer.get(RPCParamType.router_ip.getName())){
				// A URL whose host fails the IP check is dropped before the port rule is checked.
				if (!IpFilterUtil.checkLoginIP(url.getHost(),this.serverRouterContainer.get(RPCParamType.router_ip.getName()))) {
					continue;
				}
			}

			// With no port rule, every URL that passed the IP step is kept.
			if(null == this.serverRouterContainer.get(RPCParamType.router_port.getName())){
				afterRouterlocalUrls.add(url);
			}else{
				// The port is turned into text to match the split strings; for example, port 8080
				// matches the entry "8080" but not " 8080".
				if (this.serverRouterContainer.get(RPCParamType.router_port.getName()).contains(url.getPort()+"")) {
					afterRouterlocalUrls.add(url);
				}
			}
		}
		return afterRouterlocalUrls;
	}
}
