/*
 * Builds a thread pool like the cached factory, except that idle threads never time out.
 * Keep-alive is Long.MAX_VALUE, so threads added beyond min stay once created.
 */
package cn.valbetor.edsp.midware.base.spi.impl;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.model.URLParamType;
import cn.valbetor.edsp.midware.base.spi.IThreadPoolFactory;
import cn.valbetor.edsp.midware.base.spi.impl.support.AbortPolicyWithReport;
import cn.valbetor.edsp.midware.base.spi.impl.support.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * thread pool whose idle threads never time out
 */
public class LimitedThreadPoolFactory implements IThreadPoolFactory {
	
	@Override
	public ThreadPoolExecutor createExecutor(URL url) {
		String threadName = url.getParameter(URLParamType.thread_name.getName(), URLParamType.thread_name.getValue());
		int min = url.getParameter(URLParamType.thread_min.getName(), URLParamType.thread_min.getIntValue());
		int max = url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
		int queues = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
        // The queue rule matches the cached factory. 0 hands tasks straight to threads, a negative
        // size queues without limit so only min threads ever run, and a positive size buffers that
        // many tasks. ThreadPoolExecutor throws if min is negative, max is not positive or max is
        // below min.
        return new ThreadPoolExecutor(min,
        		max,
                   Long.MAX_VALUE,
                   TimeUnit.MILLISECONDS,
      			      queues == 0 ? new SynchronousQueue<Runnable>() : queues < 0 ? new LinkedBlockingQueue<Runnable>()
      			      : new LinkedBlockingQueue<Runnable>(queues),
      			      new NamedThreadFactory(threadName, true),
      			new AbortPolicyWithReport(threadName,url));
	}

}
