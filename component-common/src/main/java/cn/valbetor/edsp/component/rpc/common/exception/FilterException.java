/*
 * Unchecked exception for errors during consumer-side or provider-side filtering, carrying a
 * message and an optional cause.
 */
package cn.valbetor.edsp.component.rpc.common.exception;

/**
 * 过滤器异常：消费者或提供者过滤时出错
 */
public class FilterException extends RuntimeException {

    public FilterException(String message) {
        super(message);
    }

    public FilterException(String message, Throwable cause) {
        super(message, cause);
    }
}
