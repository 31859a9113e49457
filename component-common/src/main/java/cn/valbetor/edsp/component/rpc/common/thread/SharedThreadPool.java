/*
 * Builds one fixed-size thread pool on the first getExecutor call, using the thread name, size and
 * queue settings of that URL, and returns the same executor to every later caller. Later calls
 * ignore their URL's settings and only log a warning. The volatile field, rechecked under a lock,
 * keeps concurrent first calls from building two pools.
 */
package cn.valbetor.edsp.component.rpc.common.thread;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.model.URLParamType;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.threadpool.ThreadPool;
import cn.valbetor.edsp.midware.base.spi.impl.support.AbortPolicyWithReport;
import cn.valbetor.edsp.midware.base.spi.impl.support.NamedThreadFactory;
import cn.valbetor.edsp.component.base.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

@SpiMeta(name="shared")
public class SharedThreadPool implements ThreadPool{

	private static final Logger boot = LogUtils.getBootLogger();

	private volatile ThreadPoolExecutor instance;
	
	@Override
	public ThreadPoolExecutor getExecutor(URL url) {
		if(null == instance){
			synchronized (SharedThreadPool.class) {
				if(null == instance){
					String name = url.getParameter(URLParamType.thread_name.getName(), URLParamType.thread_name.getValue());
					int threads = url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
					int queues = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
					// Core and maximum sizes are equal, so the pool stays at threads workers. A
					// queues value of 0 hands each task straight to a free thread, a negative
					// value gives an unbounded queue, and a positive value bounds it: with queues
					// 200, once all threads are busy and 200 tasks wait, the next task goes to the
					// rejection handler.
					instance = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS,
							queues == 0 ? new SynchronousQueue<Runnable>() :
								(queues < 0 ? new LinkedBlockingQueue<Runnable>()
										: new LinkedBlockingQueue<Runnable>(queues)),
										new NamedThreadFactory(name, true), new AbortPolicyWithReport(name, url));
				}else{
					// Reached when another thread built the pool between the two null checks.
					boot.warn("The threadPool had initializd! parameters do not wrok." +
							"url = " + url.toFullString());
				}
			}
		}else{
			boot.warn("The threadPool had initializd! parameters do not wrok." +
					"url = " + url.toFullString());
		}
		return instance;
	}
	
}
