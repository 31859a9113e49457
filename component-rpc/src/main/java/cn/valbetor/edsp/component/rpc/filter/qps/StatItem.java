/*
 * Fixed-window limiter: each isAllowable call refills the counter to rate once more than interval
 * milliseconds have passed since the last refill, then takes one token.
 */
package cn.valbetor.edsp.component.rpc.filter.qps;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个服务的调用统计：每个时间窗口(interval毫秒)内最多放行rate次
 *
 */
public class StatItem {

	private final String name;

	private final int rate;

	private final long interval;

	private volatile long lastResetTime = System.currentTimeMillis();

	private final AtomicInteger token;

	public StatItem(String name, int rate, long interval) {
		this.name = name;
		this.rate = rate;
		this.interval = interval;
		this.token = new AtomicInteger(rate);
	}

	public boolean isAllowable() {
		long now = System.currentTimeMillis();
		if (now > lastResetTime + interval) {
			token.set(rate);
			lastResetTime = now;
		}
		// With rate 3, the fourth call within one window gets -1 and is refused.
		return token.decrementAndGet() >= 0;
	}
}
