/*
 * Unchecked exception for failures inside the RPC framework itself, on either the consumer or the
 * provider side.
 */
package cn.valbetor.edsp.component.rpc.common.exception;

/**
 * RPC框架异常：消费者或提供者框架出错
 */
public class RpcException extends RuntimeException {

    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
