/*
 * Caches one Client per key so that every URL mapping to that key shares it, and closes a client
 * only when the last URL that asked for it is released. create and destroy(URL) update the client
 * map and the per-key set of users under one static lock, so two threads never build two clients
 * for one key. destroy() closes all cached clients and empties both maps.
 */
package cn.valbetor.edsp.component.rpc.transport.api;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

public class RPCClientManager {
	
	private static final Logger sysLog	=	LogUtils.getSysLogger() ;
	
	/**rpc客户端管理器*/
	private static final RPCClientManager 	manager = new RPCClientManager() ;
	/**锁*/
	private static final ReentrantLock		lock	=	new ReentrantLock(); 
	
	/**缓存*/
	private Map<URL, Client> 		map 	= new HashMap<URL, Client>() ;
	
	/**url上缓存*/
	private Map<URL, Set<URL>> 	urlMap	= new HashMap<URL, Set<URL>>() ;

	private RPCClientManager(){}
	
	/**创建client*/
	public static Client create(URL url){
		URL         key     = getClientKey(url) ;
		Client		client	= null ;
		lock.lock();
        try{
            client = manager.map.get(key);
            if(null==client) {
                manager.urlMap.put(key, new HashSet<URL>());
                // edsp and http both use the netty client extension; any other protocol names its
                // own, e.g. mq asks for Client.POINT + ".mq".
                if("edsp".equals(url.getProtocol())||"http".equals(url.getProtocol())) {
                    //默认使用nettyClient
                    client = (Client) ExtensionUtil.getExtensionPointImpl(Client.POINT, Client.POINT+".netty");

                }else {
                    client = (Client) ExtensionUtil.getExtensionPointImpl(Client.POINT, Client.POINT+"."+url.getProtocol());
                }
                //初始化
                client.init(url);

                sysLog.debug("create new rpc client with "+url);
                // Cached only after init returns: if init throws, the key holds an empty user set
                // but no client, and the next create builds it again.
                manager.map.put(key, client);
            }
            //每个使用该client的url都记录，全部销毁后才关闭client
            manager.urlMap.get(key).add(url);
        }finally{
            lock.unlock() ;
        }

        return client ;
	}
	
	/**销毁client*/
	public static void destroy(URL url){
		URL      key    = getClientKey(url) ;
		Client   client	= null ;
		lock.lock();
		try{
			// A key create never saw falls back to an empty set, so the client map is checked and,
			// finding nothing there, the warning below is logged.
			Set<URL> urls = manager.urlMap.getOrDefault(key, new HashSet<URL>());
			urls.remove(url);
			// E.g. two edsp URLs differing only in path share one key: destroying the first keeps
			// the client for the second, and destroying the second closes it.
			if(urls.size()==0) {
	            client = manager.map.remove(key);
	            if(null != client){
	            	client.destroy() ;
	            	
	            	sysLog.debug("destroy rpc client with "+url);
	            }else{
	            	sysLog.warn("no rpc client with "+url) ;
	            }
			}
		}finally{
			lock.unlock() ;
		}
	}
	
	/**清空*/
	public static void destroy(){
		lock.lock();
		
		try{
			for(Map.Entry<URL,Client> entry : manager.map.entrySet() ){
				entry.getValue().destroy();
				sysLog.debug("destroy rpc client with "+entry.getKey());
			}
			manager.urlMap.clear() ;
			manager.map.clear() ;
			sysLog.debug("clear rpc client manager cache");
		}finally{
			lock.unlock() ;
		}
	}
	
	/**获取客户缓存key：mq客户端只发往一个服务的队列，key另含服务key*/
	private static URL getClientKey(URL src) {
		// Path, and so the service, is left out of the key except for mq, whose client sends to a
		// single service's queue; async is kept so async and sync callers get separate clients.
		return new URL(src.getProtocol(), src.getHost(), src.getPort(), "mq".equals(src.getProtocol()) ? src.getServiceKey() : null, new String[]{"async",src.getParameter("async")}) ;
	}
}
