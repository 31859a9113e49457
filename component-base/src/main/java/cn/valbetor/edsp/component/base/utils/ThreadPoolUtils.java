/*
 * Looks up a ThreadPool extension by type name, such as "cached", returning whatever the loader
 * gives, null included.
 */
package cn.valbetor.edsp.component.base.utils;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.threadpool.ThreadPool;

public class ThreadPoolUtils {
	
    public static ThreadPool getThreadPool(String type){
	    return ExtensionLoader.getExtensionLoader(ThreadPool.class)
						.getExtension(type);
    }
}
