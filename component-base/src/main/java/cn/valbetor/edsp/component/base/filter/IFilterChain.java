package cn.valbetor.edsp.component.base.filter;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;

/**
 * 过滤器链扩展点
 * 
 */
@Spi(scope = Scope.SINGLETON)
public interface IFilterChain<IN, OUT> {
	/**
	 * 
	 * 通过过滤器的类型，获取过滤器实例
	 * 
	 * 如果过滤器加了Group，请设置Group
	 * 
	 * @param filterType
	 *            过滤器类型
	 * @return　过滤器实例
	 */
	<T> T getFilter(Class<T> filterType);
	
	/**
	 * 执行过滤器链
	 * @param input
	 * @param output
	 * @param args
	 */
	void doFilterChain(IN input, OUT output, Object... args);
}
