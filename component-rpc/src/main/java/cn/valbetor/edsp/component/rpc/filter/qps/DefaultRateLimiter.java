/*
 * Limits calls per service with Guava's RateLimiter. The qps_count URL parameter gives permits per
 * second, and one limiter per service key is created lazily and shared by all callers. Each call
 * waits up to the call_timeout parameter, in milliseconds, for one permit. A rate of zero or less
 * skips limiting. When no permit arrives in time it throws RPCTimeoutException instead of
 * returning false, so a normal return is always true.
 */
package cn.valbetor.edsp.component.rpc.filter.qps;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;

import com.google.common.util.concurrent.RateLimiter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * 默认qps限制的实现，按服务分别限流
 *
 */
public class DefaultRateLimiter implements QPSLimiter {

	private static final Logger logger = LogUtils.getSysLogger();

	/**
	 * A limiter keeps the rate it was created with, so a later qps_count change for the same key
	 * is not applied.
	 */
	private final ConcurrentMap<String, RateLimiter> rateLimiterMap = new ConcurrentHashMap<String, RateLimiter>();

	public boolean isAllowable(URL url) {
		int rate = url.getParameter(RPCParamType.qps_count.getName(), RPCParamType.qps_count.getIntValue());
		if (logger.isDebugEnabled()) {
			logger.debug("qps的限制大小为:" + rate);
		}
		String serviceKey = url.getServiceKey();
		boolean isAllowable = true;
		if (rate > 0) {
			RateLimiter rateLimiter = rateLimiterMap.get(serviceKey);
			if (rateLimiter == null) {
				rateLimiter = RateLimiter.create(rate);
				rateLimiterMap.putIfAbsent(serviceKey, rateLimiter);
				// 并发首次调用时以map中保留的为准
				rateLimiter = rateLimiterMap.get(serviceKey);
			}
			// 阻塞等待获取
			isAllowable = rateLimiter.tryAcquire(1, url.getParameter(RPCParamType.call_timeout.getName(),
					RPCParamType.call_timeout.getIntValue()), TimeUnit.MILLISECONDS);
		}

		if (isAllowable == false)
			throw new RPCTimeoutException("waiting for QPSLimiter`s permits timeout");

		return isAllowable;
	}
}
