/*
 * Keeps a consumer's view of one clustered service, driven by registry notifications that arrive
 * through notify and are sorted by category into provider, configurator and router lists. Provider
 * URLs are merged with matching configurator parameters and the consumer URL's parameters into
 * localMergeUrls. cfg_pro and pro_cfg record in both directions which configurator shaped which
 * provider. doRoute filters the merged list through the current router and passes the result to
 * onRefresh, which destroys referers for vanished URLs, creates referers for new ones and
 * re-selects the HA strategy and load balancer. call then sends requests through the HA strategy
 * and load balancer over those referers, so setConsumerUrl, setHaStrategy and setLoadBalance must
 * run before the first notify.
 */
package cn.valbetor.edsp.component.rpc.cluster.support;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.Cluster;
import cn.valbetor.edsp.component.rpc.cluster.HaStrategy;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.cluster.router.Router;
import cn.valbetor.edsp.component.rpc.cluster.router.RouterFactory;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.common.util.StringUtil;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

@SpiMeta(name = "default")
public class ClusterDefaultSupport implements Cluster {

	private static Logger logger = LogUtils.getSysLogger();

	//高可用策略
    private HaStrategy haStrategy;
    
    //负载均衡器
    private LoadBalance loadBalance;
    
    //服务列表
    private List<Referer> referers = new ArrayList<Referer>();
    
    //所有的服务
    private Map<URL,Referer> referersMap = new HashMap<URL,Referer>();
    
    //本地提供者
    private List<URL> localProvidersUrls = new ArrayList<URL>();
    
    //本地配置者
    private List<URL> localConfiguratorsUrls = new ArrayList<URL>();
    
    //配置者使用在本地提供者上
    private Map<URL,Set<URL>> cfg_pro = new HashMap<URL,Set<URL>>();
    
    //本地提供者对应的配置者
    private Map<URL,Set<URL>> pro_cfg = new HashMap<URL,Set<URL>>();
    
    //客户端url
    private URL consumerUrl;
    
    /**
     * Provider URLs merged with configurator and consumer parameters; routing reads this list, and
     * entries are added and removed by equality with rebuilt URLs.
     */
    private List<URL> localMergeUrls = new ArrayList<URL>();
    
    /**
     * Output of the last routing pass, handed to onRefresh; when rules exist it is replaced by the
     * list the router returns.
     */
    private List<URL> afterRouterlocalUrls = new ArrayList<URL>();
    
    /**
     * Router rule URLs that passed the available and consumer-role checks; when empty, routing is
     * skipped.
     */
    private List<URL> localRouterUrls = new ArrayList<URL>();
    
    //原始url
    private List<URL> localUrls = new ArrayList<URL>();
    
    /**
     * Null whenever no router rules are active; it is rebuilt only by router notifications.
     */
    private Router router = null;
    
    /**
     * Order matters: stale referers are dropped first, and addNewReferer compares against the
     * localUrls of the previous call, so localUrls is replaced only afterwards. A URL whose
     * referer fails to build is removed from urlList, so it is absent from localUrls and is tried
     * again on the next refresh.
     */
    @Override
    public void onRefresh(List<URL> urlList) {
    	removeDropReferer(urlList);
    	addNewReferer(urlList);
    	localUrls.clear();
    	localUrls.addAll(urlList);
    	onRefreshHaStrategyAndLoadBalance();
	}
    
    /**
     * Only the first URL decides the strategy and balancer names. An implementation is swapped
     * when its SpiMeta name differs from the requested name, and one without SpiMeta is never
     * swapped. With an empty list nothing is swapped, but loadBalance is still refreshed with the
     * now empty referer list.
     */
    private void onRefreshHaStrategyAndLoadBalance(){
    	
    	if(localUrls.size()>0){
    		URL url = localUrls.get(0);
    		
    		//1、haStrategy处理
    		String haStrategyStr = url.getParameter(RPCParamType.haStrategy.getName(), RPCParamType.haStrategy.getValue());
    		Class<?> haStrategyClazz = this.haStrategy.getClass();
    		if(haStrategyClazz.isAnnotationPresent(SpiMeta.class)){
    			SpiMeta spiMeta = haStrategyClazz.getAnnotation(SpiMeta.class);		
    			if(!haStrategyStr.equals(spiMeta.name())){			
    				setHaStrategy(ExtensionLoader.getExtensionLoader(HaStrategy.class).getExtension(haStrategyStr));
    			}
    		}
    		
    		//2、loadbalance处理
    		String loadbalanceStr = url.getParameter(RPCParamType.loadbalance.getName(), RPCParamType.loadbalance.getValue());
    		Class<?> loadbalanceClazz = loadBalance.getClass();
    		if(loadbalanceClazz.isAnnotationPresent(SpiMeta.class)){
    			SpiMeta spiMeta = loadbalanceClazz.getAnnotation(SpiMeta.class);		
    			if(!loadbalanceStr.equals(spiMeta.name())){			
    				setLoadBalance(ExtensionLoader.getExtensionLoader(LoadBalance.class).getExtension(loadbalanceStr));
    			}
    		}
    		
    		// The HA strategy receives the first URL whether or not it was replaced.
    		haStrategy.setUrl(url);
    	}
    	
    	loadBalance.onRefresh(referers);
    }

	@Override
	public RPCResponse call(RPCRequest request) throws Throwable {
		// Fails at once when no provider is left instead of reaching the HA strategy with an empty
		// balancer.
		if(referers.size()==0){
			throw new RpcException("没有服务提供者:"+InvokeUtils.getServiceKey(request));
		}
		try{
			return haStrategy.call(request, loadBalance);
		}catch (Throwable e) {
			// Every failure, including an RpcException from the strategy itself, is logged and
			// rethrown wrapped in a new RpcException that carries the service key.
			logger.error("服务" + InvokeUtils.getServiceKey(request)
					+ "调用异常：" + e.getMessage());
			throw new RpcException("服务" + InvokeUtils.getServiceKey(request)
					+ "调用异常：", e);
		}
	}

	@Override
	public void init() {
	}


	
	/**
	 * 按分类处理提供者、配置者和路由的通知
	 * 处理后重新路由并刷新服务
	 * */
	
	public void notify(List<URL> list) {
		// The first URL's category picks the branch, and a URL with no category counts as a
		// provider; an empty list throws here from get(0).
		URL newUrl = list.get(0);
		String category = newUrl.getParameter("category","providers");
		
		if(RPCParamType.service_provider.getValue().equals(category)){
			List<URL> onlineUrls = new ArrayList<URL>();
			for(URL url : list){
				category = url.getParameter("category", "providers");
				// Within the provider branch each URL is checked again, and URLs of other
				// categories are logged and ignored.
				if(RPCParamType.service_provider.getValue().equals(category)){
					// midware providers register their TCP frame as edsp; here that frame is the
					// tcp protocol, so the provider is kept as a tcp URL from here on.
					onlineUrls.add("edsp".equals(url.getProtocol()) ? url.setProtocol("tcp") : url);
				}else{
					logger.warn("Unsupported category " + category + " in notified url: " + url + " to consumer " + NetUtils.getLocalAddress());
				}
			}
			
			// A single "empty" URL means the registry has no providers: every merged URL except mq
			// ones is dropped, routing runs on what is left, and all provider and link state is
			// cleared. The index steps back after each removal because the following elements
			// shift left.
			if ((onlineUrls.size() == 1) && "empty".equals(onlineUrls.get(0).getProtocol())){
				Map<URL,Referer> copyMap = new HashMap<URL,Referer>();
				copyMap.putAll(referersMap);
				
				for(int i= 0;i< localMergeUrls.size();i++){
					URL mergeUrl = localMergeUrls.get(i);
					if(!"mq".equals(mergeUrl.getProtocol())){
						localMergeUrls.remove(i);
						i--;
					}
				}
				
				doRoute(localMergeUrls,localRouterUrls);
				pro_cfg.clear();
				cfg_pro.clear();
				localProvidersUrls.clear();
				return;
			}
			
			// Offline providers are known ones missing from this notification: known {A, B} and
			// notified {B, C} give offline {A}, and the later removeAll leaves {C} as the new
			// providers.
			List<URL> offlineUrls = new ArrayList<URL>();
			offlineUrls.addAll(localProvidersUrls);
			offlineUrls.removeAll(onlineUrls);
			
			// Each offline provider's merged URL is rebuilt once per linked configurator, or in
			// plain form when it has none, so it can be removed by equality.
			for(URL offlineUrl : offlineUrls){
				Set<URL> cfgUrls = pro_cfg.get(offlineUrl);
				if(cfgUrls !=null){
					for(URL cfgUrl: cfgUrls){
						removeMergeUrl(cfgUrl, offlineUrl);
					}
				}else{
					removeMergeUrl(null, offlineUrl);
				}
			}
			
			// mq providers are taken out only after their merged URLs are removed, so
			// removeOfflineReferer keeps their link entries and their place in localProvidersUrls.
			for(int i= 0; i < offlineUrls.size(); i++){
				if("mq".equals(offlineUrls.get(i).getProtocol())){
					offlineUrls.remove(i);
					i--;
				}
			}
			
			removeOfflineReferer(offlineUrls);	
			onlineUrls.removeAll(localProvidersUrls);
			// Only new providers are merged; known ones keep their existing merged URLs.
			createNewMergeUrlWithPro(onlineUrls);
			doRoute(localMergeUrls,localRouterUrls);
		}else if(RPCParamType.configurator_category.getValue().equals(category)){
			
			// Disabled configurators are discarded first, so a list made only of disabled ones is
			// treated like an empty notification.
			List<URL> tempList = new ArrayList<URL>();
			for(int index = 0;index < list.size(); index++){
				if(!"true".equals(list.get(index).getParameter(RPCParamType.service_disabled.getName()))){
					tempList.add(list.get(index));
				}
			}
			list = tempList;
			
			// With no configurators left, every configured merged URL is removed and the linked
			// providers are restored in plain form, which is provider parameters plus consumer
			// defaults.
			if ((list.size() == 0) || ((list.size() == 1) && "empty".equals(list.get(0).getProtocol()))){
				localConfiguratorsUrls.clear();
				
				List<URL> providerUrls = new ArrayList<URL>();
				for (Map.Entry<URL, Set<URL>> entry : cfg_pro.entrySet()) {
					providerUrls.addAll(entry.getValue());
					for (URL proUrl : entry.getValue()) {
						removeMergeUrl(entry.getKey(), proUrl);
					}
				}
				cfg_pro.clear();
				pro_cfg.clear();
				restoreReferer(providerUrls);
				doRoute(localMergeUrls,localRouterUrls);
				return;
			}
			
			// Configurators that were known before but are absent now are withdrawn: their links
			// leave both maps, their merged URLs are removed and their providers are re-added in
			// plain form.
			List<URL> offlineUrls = new ArrayList<URL>();
			offlineUrls.addAll(localConfiguratorsUrls);
			offlineUrls.removeAll(list);
			
			List<URL> resetUrls =new ArrayList<URL>();
			for(URL offlineUrl : offlineUrls){
				Set<URL> proUrls = cfg_pro.remove(offlineUrl);
				if(proUrls !=null){
					resetUrls.addAll(proUrls);
					for(URL proUrl : proUrls){
						removeMergeUrl(offlineUrl,proUrl);
						Set<URL> cfgUrls = pro_cfg.get(proUrl);
						if(cfgUrls !=null){
							cfgUrls.remove(offlineUrl);
						}
					}
				}
			}
			// Plain URLs are restored before the new configurators are applied, because
			// refreshMergeUrlWithCfg removes the plain URL of each provider it configures.
			restoreReferer(resetUrls);
			localConfiguratorsUrls.removeAll(offlineUrls);
			
			List<URL> availableUrls = new ArrayList<URL>();
			list.removeAll(localConfiguratorsUrls);
			for(URL perUrl : list){
				if(isAvailable(perUrl) && isConsumer(perUrl)){
					availableUrls.add(perUrl);
				}
			}
			
			localConfiguratorsUrls.addAll(availableUrls);
			refreshMergeUrlWithCfg(availableUrls);
			doRoute(localMergeUrls,localRouterUrls);
			
		}else if(RPCParamType.router_category.getValue().equals(category)){
			// An "empty" router URL clears the rules, and doRoute then passes the merged list
			// through unfiltered.
			if((list.size() ==1) && ("empty".equals(list.get(0).getProtocol()))){
				if(localRouterUrls.size() != 0){
					localRouterUrls.clear();
				}
				doRoute(localMergeUrls,localRouterUrls, true);
			}else{
				// Router URLs with no category count as routers, and each must also pass the
				// available and consumer checks. Passing true makes doRoute rebuild the router
				// from these rules.
				localRouterUrls.clear();
				for(URL url : list){
					category = url.getParameter("category","routers");
					if(RPCParamType.router_category.getValue().equals(category) && isAvailable(url) && isConsumer(url)){
						localRouterUrls.add(url);
					}
				}
				doRoute(localMergeUrls,localRouterUrls, true);
			}
		}else{
			// Notifications of any other category change no state.
			logger.warn("Unsupported category " + category + " in notified url: " + newUrl + " to consumer " + NetUtils.getLocalAddress());
		}
	}
	
	/**
	 * Provider and configurator changes reuse the router already built, and only router
	 * notifications rebuild it.
	 */
	private void doRoute(List<URL> localMergeUrls,List<URL> localRouterUrls){
		doRoute(localMergeUrls,localRouterUrls,false);
	}
	
	/**
	 * With no rules the merged list is copied into afterRouterlocalUrls, so later edits to
	 * localMergeUrls do not change the list handed to onRefresh.
	 */
	private void doRoute(List<URL> localMergeUrls,List<URL> localRouterUrl, boolean isUpdate){
		if(localRouterUrls.size() == 0){
			afterRouterlocalUrls.clear();
			afterRouterlocalUrls.addAll(localMergeUrls);
			router = null;
			onRefresh(afterRouterlocalUrls);
			return;
		}
		if(isUpdate){
			router=RouterFactory.createRouter(localRouterUrls);
		}
		//通过路由筛选出符合条件的服务提供者
		afterRouterlocalUrls = router.route(localMergeUrls);
		//刷新服务
		onRefresh(afterRouterlocalUrls);
	}
	
	@Override
	public void destroy() {
		// Destroys each referer but leaves the referer list and map as they are.
		for(Referer referer : referers)
		{
			referer.destroy();
		}
	}
	
	/*
	 * 注册、订阅前将订阅者url暂存起来
	 * @param consumerUrl
	 * */
	@Override
	public void setConsumerUrl(URL consumerUrl){
		// Its parameters fill the gaps in every merged URL, so it must be set before the first
		// notify.
		this.consumerUrl = consumerUrl;
	}

	@Override
	public void setLoadBalance(LoadBalance loadBalance) {
		this.loadBalance = loadBalance;
	}

	@Override
	public void setHaStrategy(HaStrategy haStrategy) {
		this.haStrategy = haStrategy;
	}

	@Override
	public List<Referer> getReferers() {
		return referers;
	}
	
	@Override
	public LoadBalance getLoadBalance(){
		return this.loadBalance;
	}

	/*
	 * 判断新加的提供URl是否在本地有额外配置，创建新的提供Url
	 * */
	private void createNewMergeUrlWithPro(List<URL> urls){
		// Only the first configurator whose interface, group and version match is linked and
		// applied; later matching ones are ignored here.
		for(URL providerUrl : urls){
			Map<String, String> newParams = new HashMap<String, String>();
			for(URL configuratorUrl : localConfiguratorsUrls ){
				if(isSameServiceParams(configuratorUrl, providerUrl)){
					Set<URL> proUrls = cfg_pro.get(configuratorUrl);
					if(proUrls ==  null){
						proUrls = new HashSet<URL>();
						cfg_pro.put(configuratorUrl, proUrls);
					}
					proUrls.add(providerUrl);
					
					Set<URL> cfgUrls = pro_cfg.get(providerUrl);
					if(cfgUrls == null){
						cfgUrls = new HashSet<URL>();
						pro_cfg.put(providerUrl, cfgUrls);
					}
					cfgUrls.add(configuratorUrl);
					
					// The configurator's category key is dropped, so the merged URL takes that key
					// from the provider or the consumer instead.
					newParams.putAll(configuratorUrl.getParameters());
					newParams.remove(RPCParamType.configurator_category.getName());
					break;
				}
			}
			
			// Precedence is configurator, then provider, then consumer. With timeout 500 on the
			// configurator, 1000 on the provider and 2000 on the consumer, the merged URL gets
			// 500; without a configurator it gets 1000.
			for (Map.Entry<String, String> entry : providerUrl.getParameters().entrySet())
			{
				if(!newParams.containsKey(entry.getKey())){
					newParams.put(entry.getKey(), entry.getValue());
				}
			}
			
			for (Map.Entry<String, String> entry : consumerUrl.getParameters().entrySet())
			{
				if(!newParams.containsKey(entry.getKey())){
					newParams.put(entry.getKey(), entry.getValue());
				}
			}
			// Protocol, host, port and interface always come from the provider.
			URL mergeUrl = new URL(providerUrl.getProtocol(),providerUrl.getHost(),providerUrl.getPort(),providerUrl.getServiceInterface(),newParams);
			localMergeUrls.add(mergeUrl);
		}
		// Providers are recorded as known only after merging, so the next notification can tell
		// new providers from known ones.
		localProvidersUrls.addAll(urls);
	}

	
	/*
	 * 根据自定义配置去刷新合并URL的值
	 * 根据当前得cfg_pro关系去刷新合并Url的值
	 * */
	private void refreshMergeUrlWithCfg(List<URL> urls){
		// Applies each new configurator to every known provider with the same interface, group and
		// version. It adds the configured merged URL and removes that provider's plain one.
		for(URL cfgUrl : urls ){
			for(URL providerURL : localProvidersUrls){
				Map<String, String> newParams = new HashMap<String,String>();
				newParams.putAll(cfgUrl.getParameters());
				newParams.remove(RPCParamType.configurator_category.getName());
				if(isSameServiceParams(cfgUrl,providerURL)){
					Set<URL> proUrls = cfg_pro.get(cfgUrl);
					if(proUrls ==null){
						proUrls = new HashSet<URL>();
						cfg_pro.put(cfgUrl, proUrls);
					}
					proUrls.add(providerURL);
					
					Set<URL> cfgUrls = pro_cfg.get(providerURL);
					if(cfgUrls ==null){
						cfgUrls = new HashSet<URL>();
						pro_cfg.put(providerURL, cfgUrls);
					}
					cfgUrls.add(cfgUrl);
					
					for (Map.Entry<String, String> entry : providerURL.getParameters().entrySet())
					{
						if(!newParams.containsKey(entry.getKey())){
							newParams.put(entry.getKey(), entry.getValue());
						}
					}
					
					for (Map.Entry<String, String> entry : consumerUrl.getParameters().entrySet())
					{
						if(!newParams.containsKey(entry.getKey())){
							newParams.put(entry.getKey(), entry.getValue());
						}
					}
					
					URL mergeUrl = new URL(providerURL.getProtocol(),providerURL.getHost(),providerURL.getPort(),providerURL.getServiceInterface(),newParams);
					localMergeUrls.add(mergeUrl);
					Map<String, String> paramMap = new HashMap<String,String>();
					paramMap.putAll(providerURL.getParameters());
					
					for (Map.Entry<String, String> entry : consumerUrl.getParameters().entrySet())
					{
						if(!paramMap.containsKey(entry.getKey())){
							paramMap.put(entry.getKey(), entry.getValue());
						}
					}
					
					// The plain form is provider parameters plus consumer defaults, the same form
					// that restoreReferer and removeMergeUrl build, so equality finds it. If no
					// such plain URL is present, remove changes nothing.
					URL dropProUrl = new URL(providerURL.getProtocol(),providerURL.getHost(),providerURL.getPort(),providerURL.getServiceInterface(),paramMap);

					localMergeUrls.remove(dropProUrl);
				}
			}
		}
	}
	
	
	/*
	 * 处理订阅的服务提供，删除referers,referersMap
	 * */
	private void removeDropReferer(List<URL> urls){
		// Referers are matched by equality with their service URL, so a provider whose merged
		// parameters changed loses its old referer here and gets a new one in addNewReferer.
		Iterator<Referer> it = referers.iterator();
		while (it.hasNext()) {
			Referer referer = it.next();
			URL url = referer.getServiceUrl();
			// Referers whose service URL is absent from the new list are dropped from both the
			// list and the map, and destroyed.
			if(!urls.contains(url)){
				referersMap.remove(url);
				it.remove();
				referer.destroy();
			}
		}
	}
	
	
	/*
	 * 清除下线提供者与配置者的关联信息
	 * @param offLineUrls
	 * */
	private void removeOfflineReferer(List<URL> offLineUrls){
		// Unlinks each offline provider from its configurators in both maps; emptied sets stay in
		// cfg_pro.
		for(URL offlineUrl : offLineUrls){
			Set<URL> cfgUrls= pro_cfg.remove(offlineUrl);
			if(cfgUrls!=null){
				for(URL cfgUrl :cfgUrls){
					Set<URL> proUrls =cfg_pro.get(cfgUrl);
					if(proUrls!=null){
						proUrls.remove(offlineUrl);
					}
				}
				
			}
		}
		localProvidersUrls.removeAll(offLineUrls);
	}
	
	
	/*
	 * 添加新的引用
	 * */
	private void addNewReferer(List<URL> urls){
		
		Iterator<URL> urlIt = urls.iterator();
		while(urlIt.hasNext()){
			URL url = urlIt.next();
			try{
			// URLs already handed to the previous onRefresh are skipped, since their referers
			// still exist.
			if(localUrls.contains(url)){
				continue ;
			}else{
				String protocolName = null;
				// tcp and http share the factory registered as "default", and any other protocol
				// name is used directly as the extension name.
				if("tcp".equals(url.getProtocol()) || "http".equals(url.getProtocol())){
					protocolName = "default";
				}else{
					protocolName = url.getProtocol();
				}
				
				RefererFactory factory = ExtensionLoader.getExtensionLoader(RefererFactory.class).getExtension(protocolName);
				
				Referer ref = factory.createReferer(url);
				referers.add(ref);
				referersMap.put(url, ref);
			}
			}catch(Exception e){
				logger.error("创建referer远程引用实例失败！服务提供者为："+ StringUtil.getUri(url)+"cause:" , e);
				// The failing URL is removed from the caller's list, and so from the localUrls
				// that onRefresh copies from it.
				urlIt.remove();
			}
		}
	}
	
	
	
	/*
	 * 判断当前URl是否是消费者
	 * @param url
	 * */
	private  boolean isConsumer(URL url){
		Map<String,String> params = url.getParameters();
		// A missing role counts as a consumer; only an explicit role other than "consumers"
		// rejects the URL.
		if(!"consumers".equals(params.get(RPCParamType.service_role.getName()))  && params.get(RPCParamType.service_role.getName())!=null){
			return false;
		}else {
			return true;
		}
	}
	
	/*
	 * 判断当前消费者Url是否可用
	 * @param newUrl
	 * */
	private boolean isAvailable(URL newUrl){
		if("0.0.0.0".equals(newUrl.getHost())){
			if(!"true".equals(newUrl.getParameter(RPCParamType.service_disabled.getName()))){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 判断配置URl 和提供URL是否对应同一个接口
	 * @param newUrl
	 * @param oldUrl
	 * */
	private boolean isSameServiceParams(URL newUrl, URL oldUrl){
		// equals is called on the first URL's group and version, so that URL must carry both
		// parameters; the second may lack them and then simply does not match.
		if( newUrl.getServiceInterface().equals(oldUrl.getServiceInterface()) &&
				newUrl.getParameter(RPCParamType.service_group.getName()).equals(oldUrl.getParameter(RPCParamType.service_group.getName()))&&
				newUrl.getParameter(RPCParamType.service_version.getName()).equals(oldUrl.getParameter(RPCParamType.service_version.getName()))){
			return true;
		}
		return false;
	}
	
	/*
	 * 恢复额外配置的服务提供者， 把多余的配置取消
	 * @param urls
	 * */
	private void restoreReferer(List<URL> urls){
		// Rebuilds each provider's plain merged URL without checking whether one is already
		// present.
		for(URL url : urls){
			Map<String, String> params =new HashMap<String,String>();
			params.putAll(url.getParameters());
			for (Map.Entry<String, String> entry : consumerUrl.getParameters().entrySet())
			{
				if(!params.containsKey(entry.getKey())){
					params.put(entry.getKey(), entry.getValue());
				}
			}
			
			URL resetUrlObject = new URL(url.getProtocol(),url.getHost(),url.getPort(),url.getServiceInterface(),params);
			localMergeUrls.add(resetUrlObject);
		}
	}
	
	/**
	 * Rebuilds the merged URL exactly as it was created, with the same precedence, because
	 * List.remove matches by equality and removes only the first equal entry. With a null provider
	 * nothing happens.
	 */
	private void removeMergeUrl(URL cfgUrl,URL proUrl){
		if(cfgUrl !=null && proUrl !=null){
			Map<String, String> newParams = new HashMap<String,String>();
			newParams.putAll(cfgUrl.getParameters());
			
			newParams.remove(RPCParamType.configurator_category.getName());
			
			for (Map.Entry<String, String> entry : proUrl.getParameters().entrySet())
			{
				if(!newParams.containsKey(entry.getKey())){
					newParams.put(entry.getKey(), entry.getValue());
				}
			}
			
			for (Map.Entry<String, String> entry : consumerUrl.getParameters().entrySet())
			{
				if(!newParams.containsKey(entry.getKey())){
					newParams.put(entry.getKey(), entry.getValue());
				}
			}
			
			URL mergeUrl = new URL(proUrl.getProtocol(),proUrl.getHost(),proUrl.getPort(),proUrl.getServiceInterface(),newParams);
			localMergeUrls.remove(mergeUrl);
		}else if(proUrl !=null){
			// Without a configurator, the plain form of provider parameters plus consumer defaults
			// is rebuilt.
			Map<String, String> newParams = new HashMap<String,String>();
			for (Map.Entry<String, String> entry : proUrl.getParameters().entrySet())
			{
				if(!newParams.containsKey(entry.getKey())){
					newParams.put(entry.getKey(), entry.getValue());
				}
			}
			for (Map.Entry<String, String> entry : consumerUrl.getParameters().entrySet())
			{
				if(!newParams.containsKey(entry.getKey())){
					newParams.put(entry.getKey(), entry.getValue());
				}
			}
			URL mergeUrl = new URL(proUrl.getProtocol(),proUrl.getHost(),proUrl.getPort(),proUrl.getServiceInterface(),newParams);
			localMergeUrls.remove(mergeUrl);
		}
	}
}
