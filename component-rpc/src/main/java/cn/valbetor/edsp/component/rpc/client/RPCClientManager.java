/*
 * Caches one client per reduced URL key and counts how many users hold it, so a client is closed
 * only when its last user releases it. Keys keep only the protocol, host, port, the async
 * parameter and, for mq, the service key. As a result, non-mq services on the same host and port
 * share one client. A single static lock guards the client map and the count map together. A
 * create call therefore always updates both, and a destroy call either decrements the count or
 * closes the client and removes both entries.
 */
package cn.valbetor.edsp.component.rpc.client;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.client.defaultClient.RPCClient;
import cn.valbetor.edsp.component.rpc.client.mqClient.MqClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

/**
 * RPC客户端管理 长连接,用完不销毁
 * 
 */
public class RPCClientManager {
	private static final Logger sysLog = LogUtils.getSysLogger();
	
    /**
     * The single instance whose maps all the static methods use.
     */
    private static final RPCClientManager manager = new RPCClientManager();
    /**
     * Both maps are plain HashMaps, so every read and write of them happens under this lock.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    private Map<URL, IRPCClient> map;

    /**
     * 每个客户端的使用者数，全部销毁后才关闭客户端
     */
    private Map<URL, Integer> users;

    /**
     * 私有化构造方法
     */
    private RPCClientManager() {
        map = new HashMap<>();
        users = new HashMap<>();
    }

    /**
     * 获取RPC客户端
     *
     * @param url URL
     * @return RPC 客户端
     */
    public static IRPCClient create(URL url) {
        // The key is built outside the lock because it reads only the given URL.
        URL key = getClientKey(url);
        IRPCClient client = null;

        lock.lock();
        try {
            client = manager.map.get(key);
            if (null == client) {
            	// The mq protocol gets a queue client; every other protocol gets the default RPC
            	// client.
            	if ("mq".equals(url.getProtocol())){
            		client = new MqClient(url);
            	}else{
            		client = new RPCClient(url);
            	}
            	sysLog.debug("create new rpc client with " + url);
                manager.map.put(key, client);
            }
            // Counts up for new and cached clients alike, so the first create leaves 1 and a
            // second leaves 2.
            manager.users.merge(key, 1, Integer::sum);
        } finally {
            lock.unlock();
        }
        return client;
    }

    /**
     * 销毁RPC客户端
     *
     * @param url 客户端配置URL
     */
    public static void destroy(URL url) {
        URL key = getClientKey(url);
        IRPCClient client = null;

        lock.lock();
        try {
            client = manager.map.get(key);
            // Example: after two creates the count is 2. The first destroy leaves 1, which is
            // greater than 0, so only a message is logged. The second leaves 0, so the client is
            // closed and both entries are removed.
            if (null != client && manager.users.merge(key, -1, Integer::sum) > 0) {
                sysLog.debug("rpc client with " + url + " still in use");
            } else if (null != client) {
                client.close();
                manager.map.remove(key);
                manager.users.remove(key);
                sysLog.debug("destroy rpc client with " + url);
            } else {
                sysLog.warn("no rpc client with " + url);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 销毁所有RPC客户端
     */
    public static void destroy() {
        // Closes every cached client regardless of its user count.
        lock.lock();
        try {
            for (Map.Entry<URL, IRPCClient> entry : manager.map.entrySet()) {
                entry.getValue().close();
                sysLog.debug("destroy rpc client with " + entry.getKey());
            }
            manager.map.clear();
            manager.users.clear();
            sysLog.debug("clear rpc client manager cache");
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取客户端缓存Key
     *
     * @param src 客户端配置URL
     * @return 由协议、主机、端口和async参数组成的Key；mq客户端只发往一个服务的队列，Key另含服务key
     */
    private static URL getClientKey(URL src) {
        return new URL(src.getProtocol(), src.getHost(), src.getPort(), "mq".equals(src.getProtocol()) ? src.getServiceKey() : null, new String[]{"async", src.getParameter("async")});
    }
}
