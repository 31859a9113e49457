/*
 * Applies a per-service QPS check: reads the rate and interval from URL parameters, keeps one
 * StatItem per service key in a concurrent map and hands the decision to it. A rate of zero or
 * less turns limiting off and drops any stored item for that key.
 */
package cn.valbetor.edsp.component.rpc.filter.qps;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 默认qps 限制的实现
 *
 */
public class DefaultQPSLimiter implements QPSLimiter {
	
	private final ConcurrentMap<String, StatItem> stat = new ConcurrentHashMap<String, StatItem>();

	public boolean isAllowable(URL url) {
        int rate = url.getParameter(RPCParamType.qps_count.getName(), RPCParamType.qps_count.getIntValue());
        long interval = url.getParameter(RPCParamType.qps_interval.getName(), RPCParamType.qps_interval.getLongValue());
		String serviceKey = url.getServiceKey();
		if (rate > 0) {
			StatItem statItem = stat.get(serviceKey);
			if (statItem == null) {
				// putIfAbsent followed by get makes racing first callers share whichever StatItem
				// was stored; the rate and interval are fixed when the item is created.
				stat.putIfAbsent(serviceKey, new StatItem(serviceKey, rate, interval));
				statItem = stat.get(serviceKey);
			}
			return statItem.isAllowable();
		}
		else {
			StatItem statItem = stat.get(serviceKey);
			if (statItem != null) {
				stat.remove(serviceKey);
			}
		}

		return true;
	}

}
