/*
 * Builds a thread pool sized and queued by URL parameters. Idle threads above the minimum expire
 * after a configured time, and rejected tasks go to AbortPolicyWithReport.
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
 * <br>
 * <ul>
 * <li>根据URL创建一个线程池</li>
 * </ul>
 */
public class CachedThreadPoolFactory implements IThreadPoolFactory {
	@Override
	public ThreadPoolExecutor createExecutor(URL url){
		// Each setting is read from the URL, with URLParamType's own value passed as the fallback.
		String threadName = url.getParameter(URLParamType.thread_name.getName(), URLParamType.thread_name.getValue());
		int min = url.getParameter(URLParamType.thread_min.getName(), URLParamType.thread_min.getIntValue());
		int max = url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
		int queues = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
        // Keep-alive is passed in milliseconds, so alive=60000 lets extra idle threads live for
        // one minute.
        int alive  = url.getParameter(URLParamType.thread_alive.getName(), URLParamType.thread_alive.getIntValue());
        // The queue size picks the queue. 0 gives a hand-off queue, so threads grow straight to
        // max. A negative size gives an unbounded queue, so the pool never grows past min. A
        // positive size gives a bounded queue: with min=2, max=10 and queues=100, 2 threads run,
        // 100 tasks wait, then the pool grows to 10 before rejecting.
        return new ThreadPoolExecutor(min,
                   max,
                   alive,
                   TimeUnit.MILLISECONDS,
    			      queues == 0 ? new SynchronousQueue<Runnable>() : queues < 0 ? new LinkedBlockingQueue<Runnable>()
    			      : new LinkedBlockingQueue<Runnable>(queues),
    			      new NamedThreadFactory(threadName, true),
    			new AbortPolicyWithReport(threadName,url));
	}

}
