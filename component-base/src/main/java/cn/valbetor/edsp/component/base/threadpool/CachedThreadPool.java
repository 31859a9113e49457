/*
 * Builds a ThreadPoolExecutor from URL parameters for thread name, core and maximum size, queue
 * length and keep-alive, each falling back to its URLParamType default.
 */
package cn.valbetor.edsp.component.base.threadpool;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.model.URLParamType;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.midware.base.spi.impl.support.AbortPolicyWithReport;
import cn.valbetor.edsp.midware.base.spi.impl.support.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SpiMeta(name = "cached")
public class CachedThreadPool implements ThreadPool {
	
	@Override
	public ThreadPoolExecutor getExecutor(URL url) {
		String name = url.getParameter(URLParamType.thread_name.getName(),URLParamType.thread_name.getValue());
		int min = url.getParameter(URLParamType.thread_min.getName(), URLParamType.thread_min.getIntValue());
		int max =url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
		int queues = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
		// Keep-alive is read as milliseconds, matching the TimeUnit passed below.
		int alive = url.getParameter(URLParamType.thread_alive.getName(), URLParamType.thread_alive.getIntValue());
		// A value of 0 gives a SynchronousQueue that hands tasks straight to threads, a negative
		// value an unbounded LinkedBlockingQueue, and a positive value a LinkedBlockingQueue
		// capped at that count, e.g. 200 tasks. Once the queue is full and the pool is at max
		// threads, tasks go to the rejection handler.
		return new ThreadPoolExecutor(min, max, alive, TimeUnit.MILLISECONDS,
				queues == 0 ? new SynchronousQueue<Runnable>() :
				(queues < 0 ? new LinkedBlockingQueue<Runnable>()
				: new LinkedBlockingQueue<Runnable>(queues)),
				new NamedThreadFactory(name, true), new AbortPolicyWithReport(name, url));  
	
	}

}
