/*
 * Contract for deciding, per request URL, whether a call may proceed.
 */
package cn.valbetor.edsp.component.rpc.filter.qps;

import cn.valbetor.edsp.midware.base.model.URL;

/**
 * qps限流器
 * 
 *
 */
public interface QPSLimiter {
	boolean isAllowable(URL url);
}
