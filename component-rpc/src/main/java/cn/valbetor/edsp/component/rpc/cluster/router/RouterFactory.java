/*
 * Creates a Router and loads its rules from the given URLs, so the returned router is ready for
 * route calls.
 */
package cn.valbetor.edsp.component.rpc.cluster.router;

import cn.valbetor.edsp.midware.base.model.URL;

import java.util.List;

/**
 * 路由工厂
 *
 */
public class RouterFactory {

	/**
	 * 构建路由规则
	 * 
	 * @param urls
	 * @return
	 */
	public static Router createRouter(List<URL> urls) {
		Router router = new Router();
		router.update(urls);
		return router;
	}

}
