/*
 * Supplies threads to an executor, each given a per-factory sequence number and the daemon flag
 * fixed at construction.
 */
package cn.valbetor.edsp.midware.base.spi.impl.support;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread "prefix-N", N counting from 1 per factory.
 */
public class NamedThreadFactory implements ThreadFactory {

	/**
	 * Atomic, so concurrent newThread calls never get the same number.
	 */
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	private final String prefix;

	private final boolean daemon;

	public NamedThreadFactory(String prefix, boolean daemon) {
		this.prefix = prefix;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, prefix + "-" + threadNumber.getAndIncrement());
		// Daemon threads do not keep the JVM running on their own.
		thread.setDaemon(daemon);
		return thread;
	}
}
