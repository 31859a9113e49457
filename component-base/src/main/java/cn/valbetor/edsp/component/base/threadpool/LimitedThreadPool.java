/*
 * Builds a ThreadPoolExecutor from URL parameters: name, min and max thread counts and queue size,
 * each falling back to its URLParamType default when the URL lacks it. It is registered under the
 * SPI name "limited", and rejected tasks go to AbortPolicyWithReport with the pool name and URL.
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

@SpiMeta(name = "limited")
public class LimitedThreadPool implements ThreadPool {

	@Override
	public ThreadPoolExecutor getExecutor(URL url) {
		String name = url.getParameter(URLParamType.thread_name.getName(),URLParamType.thread_name.getValue());
		int min = url.getParameter(URLParamType.thread_min.getName(), URLParamType.thread_min.getIntValue());
		int max =url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
		// Unlike CachedThreadPool, no thread_alive parameter is read, since keep-alive is fixed
		// below. Example: min 2, max 8, queues 0 grows to 8 threads under load and keeps them.
		int queues = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
		// With a Long.MAX_VALUE ms keep-alive, threads above min never time out, so the pool does
		// not shrink. Queue sizes have the same meaning as in CachedThreadPool.
		return new ThreadPoolExecutor(min, max, Long.MAX_VALUE, TimeUnit.MILLISECONDS,
				queues == 0 ? new SynchronousQueue<Runnable>() :
				(queues < 0 ? new LinkedBlockingQueue<Runnable>()
				: new LinkedBlockingQueue<Runnable>(queues)),
				new NamedThreadFactory(name, true), new AbortPolicyWithReport(name, url));  
	}

}
