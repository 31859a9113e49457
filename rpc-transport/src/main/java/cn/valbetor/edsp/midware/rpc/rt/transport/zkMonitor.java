/*
 * Combines provider URLs registered locally with configurator URLs delivered through registry
 * notifications. Providers are added with addProviderUrl. Each notify call takes the first
 * enabled, global, provider-role configurator and overlays its parameters on every local provider
 * with the same interface, group and version. It stores the merged list in localUrls and passes it
 * to refresh. A single "empty"-protocol URL, or a notification with no usable configurator,
 * restores the plain provider list.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
*<p> 作用:zk监听服务提供者节点 </p>
*<p> 功能:zk监听服务提供者节点 </p>
*/
public class zkMonitor implements NotifyListener {
	
	private static Logger logger = LogUtils.getSysLogger();
	
	/**
	 * Changed only by addProviderUrl; notify reads it but never edits it.
	 */
	private List<URL> localProviderUrls = new ArrayList<URL>();
	
	/**
	 * Holds at most one URL: the configurator chosen by the latest notify.
	 */
	private List<URL> localConfiguratorUrls = new ArrayList<URL>();
	
	/**
	 * The list most recently passed to refresh.
	 */
	private List<URL> localUrls = new ArrayList<URL>();
	
	/**
	 *<p>描述: 添加服务提供者地址 </p>
	 *<p>throw: </p>
	 *<p> @param url </p>
	 */
	public void addProviderUrl(URL url){
		this.localProviderUrls.add(url);
	}
	
	@Override
	public void notify(List<URL> urls) {
		// A lone URL with protocol "empty" means no configurators remain.
		if(urls.size() == 1 && "empty".equals(urls.get(0).getProtocol())){
			localConfiguratorUrls.clear();
			// The refresh is skipped when localUrls already holds every provider, so repeated
			// empty notifications refresh at most once.
			if(!this.localUrls.containsAll(this.localProviderUrls)){
				this.localUrls.clear();
				this.localUrls.addAll(this.localProviderUrls);
				refresh(this.localProviderUrls);
			}
			return;
		}
		
		List<URL> configuratorUrls = new ArrayList<URL>();
		for(URL configuratorUrl:urls){
			if(isAvailable(configuratorUrl) && isProvider(configuratorUrl)){
				configuratorUrls.add(configuratorUrl);
				// Keeps only the first qualifying configurator.
				break;//取第一个
			}
		}
		
		//为空
		if(configuratorUrls.size() == 0){
			localConfiguratorUrls.clear();
			if(!this.localUrls.containsAll(this.localProviderUrls)){
				this.localUrls.clear();
				this.localUrls.addAll(this.localProviderUrls);
				refresh(this.localProviderUrls);
			}
			return;
		}
		
		//存在providerConfigurator
		List<URL> mergeUrls = new ArrayList<URL>();
		for(URL providerLocalUrl:localProviderUrls){
			boolean isExist = false;
			for(URL configuratorUrl:configuratorUrls){
				// Host and port are ignored, so one global configurator applies to every provider
				// of that service.
				if(isSameServiceParams(configuratorUrl, providerLocalUrl)){//覆盖
					Map<String,String> params = new HashMap<String,String>();
					params.putAll(configuratorUrl.getParameters());
					// The category parameter is removed so it is not copied into the provider URL.
					params.remove(RPCParamType.configurator_category.getName());
					//将本地参数填入
					for(Map.Entry<String,String> entry:providerLocalUrl.getParameters().entrySet()){
						if(!params.containsKey(entry.getKey())){
							params.put(entry.getKey(), entry.getValue());
						}
					}
					// Protocol, host, port and interface always come from the local provider.
					mergeUrls.add(new URL(providerLocalUrl.getProtocol(),providerLocalUrl.getHost(),
							providerLocalUrl.getPort(),providerLocalUrl.getServiceInterface(),params));
					isExist = true;
					break;
				}
			}
			// Providers with no matching configurator are kept as they are.
			if(!isExist){
				mergeUrls.add(providerLocalUrl);
			}
		}
		
		localUrls.clear();
		localUrls.addAll(mergeUrls);
		localConfiguratorUrls.clear();
		localConfiguratorUrls.addAll(configuratorUrls);
		
		refresh(mergeUrls);
	}
	
	
	/**
	 *<p>描述: 刷新内存中URL配置 </p>
	 *<p>throw: </p>
	 *<p> @param urls </p>
	 */
	private void refresh(List<URL> urls){
	}
	
	/**
	 *<p>描述: 判断是否相同服务提供者地址 </p>
	 *<p>throw: </p>
	 *<p> @param newUrl
	 *<p> @param oldUrl
	 *<p> @return </p>
	 */
	private boolean isSame(URL newUrl,URL oldUrl){
		if(newUrl.getHost().equals(oldUrl.getHost())&& newUrl.getPort() == oldUrl.getPort()
				&& newUrl.getServiceInterface().equals(oldUrl.getServiceInterface())
				&& newUrl.getParameter(RPCParamType.service_group.getName())
				.equals(oldUrl.getParameter(RPCParamType.service_group.getName()))
				&& newUrl.getParameter(RPCParamType.service_version.getName())
				.equals(oldUrl.getParameter(RPCParamType.service_version.getName()))){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 *<p>描述: 判断是否有效 </p>
	 *<p>throw: </p>
	 *<p> @param newUrl
	 *<p> @return </p>
	 */
	private boolean isAvailable(URL newUrl){
		if("0.0.0.0".equals(newUrl.getHost()))//全局级别
			if (!"true".equals(newUrl.getParameter(RPCParamType.service_disabled.getName()))) {
				return true;
			}
		return false;
	}
	
	
	/**
	 *<p>描述: 判断是否服务提供者 </p>
	 *<p>throw: </p>
	 *<p> @param url
	 *<p> @return </p>
	 */
	private boolean isProvider(URL url){
		Map<String,String> params = url.getParameters();
		
		// A URL counts as a provider when its role parameter equals the default role value or is
		// absent.
		if(RPCParamType.service_role.getValue().equals(params.get(RPCParamType.service_role.getName())))
			return true;
		
		if(params.get(RPCParamType.service_role.getName()) == null )
			return true;
		
		return false;
	}
	
	/**
	 *<p>描述: 判断是否禁用 </p>
	 *<p>throw: </p>
	 *<p> @param url
	 *<p> @return </p>
	 */
	private boolean isDisable(URL url){
		if ("true".equals(url.getParameter(RPCParamType.service_disabled.getName()))) 
			return true;
		
		return false;
	}
	
	/**
	 *<p>描述: 判断是否相同服务 </p>
	 *<p>throw: </p>
	 *<p> @param newUrl
	 *<p> @param oldUrl
	 *<p> @return </p>
	 */
	private boolean isSameServiceParams(URL newUrl,URL oldUrl){
		// Matches on interface, group and version only, not on host or port.
		if( newUrl.getServiceInterface().equals(oldUrl.getServiceInterface())
				&& newUrl.getParameter(RPCParamType.service_group.getName())
				.equals(oldUrl.getParameter(RPCParamType.service_group.getName()))
				&& newUrl.getParameter(RPCParamType.service_version.getName())
				.equals(oldUrl.getParameter(RPCParamType.service_version.getName()))){
			
			return true;
		}else{
			return false;
		}
		
	}

}
