/*
 * Runs the "forward" group first to last, then the "reverse" group last to first.
 */
package cn.valbetor.edsp.component.base.filter;

import cn.valbetor.edsp.component.base.core.SpiMeta;

/**
 * 双向过滤器链
 * 
 */
@SpiMeta(name = "twoway")
public class TwoWayChain extends AbstractFilterChain<Object, Object> {
	/**
	 * 顺着向量
	 */
	public static final String GROUP_FORWARD = "forward";
	/**
	 * 逆着向量
	 */
	public static final String GROUP_REVERSE = "reverse";

	/**
	 * 先顺向执行后，再逆向执行
	 */
	@Override
	public void doFilterChain(Object input, Object output, Object... args) {
		forwardFilterChain(GROUP_FORWARD, input, output, args);
		// Runs even if the forward walk stopped early, since that stop only ends its own loop.
		reverseFilterChain(GROUP_REVERSE, input, output, args);
	}
}
