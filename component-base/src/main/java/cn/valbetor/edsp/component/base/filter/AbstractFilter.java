package cn.valbetor.edsp.component.base.filter;

/**
 * 过滤器抽象类
 * 
 */
public abstract class AbstractFilter<IN, OUT> implements IFilter<IN, OUT> {

	/**
	 * 前置检查
	 * 
	 * @param input
	 * @param output
	 * @param args
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean check(IN input, OUT output, Object... args) {
		// Returning true by default means handle always runs unless a subclass overrides this.
		return true;
	}

	/**
	 * 具体动作
	 * 
	 * @param input
	 * @param output
	 * @param args
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean handle(IN input, OUT output, Object... args) {
		// Returning true lets the chain go on to the next filter. Returning false stops the chain.
		return true;
	}

	/**
	 * 异常处理
	 * 
	 * @param input
	 * @param output
	 * @param exception
	 * @param args
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void exception(IN input, OUT output, Throwable exception,
			Object... args) {
	}
}
