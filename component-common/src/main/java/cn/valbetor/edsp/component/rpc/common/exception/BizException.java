/*
 * Unchecked exception for errors raised while a provider runs business logic, carrying a message
 * and an optional cause.
 */
package cn.valbetor.edsp.component.rpc.common.exception;

/**
 * 业务异常：服务提供者业务执行出错
 */
public class BizException extends RuntimeException {

    public BizException(String message) {
        super(message);
    }

    public BizException(String message, Throwable cause) {
        super(message, cause);
    }
}
