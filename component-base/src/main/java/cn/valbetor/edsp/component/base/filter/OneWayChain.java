/*
 * Runs the filters of the default group, those with no activation key or an empty one, first to
 * last.
 */
package cn.valbetor.edsp.component.base.filter;

import cn.valbetor.edsp.component.base.core.SpiMeta;

/**
 * 单向过滤器链
 * 
 */
@SpiMeta(name = "oneway")
public class OneWayChain extends AbstractFilterChain<Object, Object> {

	@Override
	public void doFilterChain(Object input, Object output, Object... args) {
		forwardFilterChain(DEFAULT_GROUP, input, output, args);
	}
}
