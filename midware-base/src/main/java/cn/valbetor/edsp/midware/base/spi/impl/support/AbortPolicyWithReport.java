/*
 * Rejection handler for ThreadPoolExecutor. It builds one message from the thread name, the pool's
 * size, active, core, max and largest counts, its task and completed counts, its shutdown state
 * and the URL. It logs that message as a warning and throws it in a RejectedExecutionException.
 */
package cn.valbetor.edsp.midware.base.spi.impl.support;

import cn.valbetor.edsp.midware.base.model.URL;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rejects a task as AbortPolicy does, logging and reporting the pool's state in the exception.
 */
public class AbortPolicyWithReport extends ThreadPoolExecutor.AbortPolicy {

	private static final Logger logger = LoggerFactory.getLogger(AbortPolicyWithReport.class);

	private final String threadName;

	private final URL url;

	public AbortPolicyWithReport(String threadName, URL url) {
		this.threadName = threadName;
		this.url = url;
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
		String msg = String.format("Thread pool is EXHAUSTED! Thread Name: %s, Pool Size: %d (active: %d, core: %d, max: %d, largest: %d),"
				+ " Task: %d (completed: %d), Executor status:(isShutdown:%s, isTerminated:%s, isTerminating:%s), in %s",
				threadName, e.getPoolSize(), e.getActiveCount(), e.getCorePoolSize(), e.getMaximumPoolSize(), e.getLargestPoolSize(),
				e.getTaskCount(), e.getCompletedTaskCount(), e.isShutdown(), e.isTerminated(), e.isTerminating(),
				url == null ? null : url.toFullString());
		logger.warn(msg);
		// The exception reaches the caller of execute or submit, as with AbortPolicy.
		throw new RejectedExecutionException(msg);
	}
}
