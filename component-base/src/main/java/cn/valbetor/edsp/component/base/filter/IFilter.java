package cn.valbetor.edsp.component.base.filter;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;

/**
 * 过滤器扩展点
 * 
 */
@Spi(scope = Scope.SINGLETON)
public interface IFilter<IN, OUT> {

	/**
	 * 前置检查
	 * 
	 * @param input
	 * @param output
	 * @param args
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	boolean check(IN input, OUT output, Object... args);

	/**
	 * 具体动作
	 * 
	 * @param input
	 * @param output
	 * @param args
	 */
	@SuppressWarnings("rawtypes")
	boolean handle(IN input, OUT output, Object... args);

	/**
	 * 异常处理
	 * 
	 * @param input
	 * @param output
	 * @param exception
	 * @param args
	 */
	@SuppressWarnings("rawtypes")
	void exception(IN input, OUT output, Throwable exception, Object... args);
}
