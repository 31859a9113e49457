/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package cn.valbetor.edsp.component.rpc.invoker;

/**
 * 调用器异常：服务引用配置或调用参数不正确
 */
public class InvokerException extends RuntimeException {

	public InvokerException(String message) {
		super(message);
	}
}
