/*
 * Lazily builds one shared holder for the IDRSFactory implementation, looked up through an
 * extension point on the first getInstance call; callers reach services through getFactory.
 */
package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSLoggerFactory;

import org.slf4j.Logger;

/**
 * 路由服务工厂管理器，依据扩展点方式获取路由服务实现类
 *
 */
public final class DRSFactoryManager {

	private static final Logger logger = DRSLoggerFactory.getLogger(DRSFactoryManager.class);
	
	/**
	 * 唯一实例
	 */
	private static volatile DRSFactoryManager manager;
	
	private IDRSFactory factory;

	public static DRSFactoryManager getInstance(){
		if(null == manager){
			synchronized (DRSFactoryManager.class) {
				// Rechecked under the lock so racing threads build only one instance; volatile
				// publishes it fully constructed.
				if(null == manager){
					manager = new DRSFactoryManager();
				}
			}
		}
		return manager;
	}
	
	/**
	 * 初始化
	 */
	private DRSFactoryManager(){
		logger.debug("加载路由服务工厂[IDRSFactory]扩展实现");
		factory = (IDRSFactory) ExtensionUtil.getExtensionPointImpl("drs-api.drsFactory","drs-api.drsFactory.drsFactoryImpl");
		// Throwing here leaves manager null, so a later getInstance call retries the lookup.
		if(null == factory){
			logger.error("路由服务工厂[IDRSFactory]没有具体的实现");
			throw new DRSException("路由服务工厂[IDRSFactory]没有具体的实现");
		}
		logger.info("路由服务工厂[IDRSFactory]使用实现["+factory.getClass().getName()+"]");
	}
	
	public IDRSFactory getFactory() {
		return factory;
	}
}
