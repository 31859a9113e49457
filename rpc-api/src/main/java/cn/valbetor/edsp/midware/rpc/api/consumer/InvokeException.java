/*
 * Unchecked, and carries only a message with no cause.
 */
package cn.valbetor.edsp.midware.rpc.api.consumer;

/**
 * 服务消费方调用参数或配置错误，在请求发出之前抛出
 */
public class InvokeException
    extends RuntimeException
{

    public InvokeException(String message)
    {
        super(message);
    }
}
