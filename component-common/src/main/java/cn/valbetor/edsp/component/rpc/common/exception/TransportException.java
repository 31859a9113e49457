/*
 * Unchecked transport-layer exception whose four constructors only pass an optional message and
 * cause to RuntimeException.
 */
package cn.valbetor.edsp.component.rpc.common.exception;

/**
 * 自定义的传输层异常
 */
public class TransportException extends RuntimeException {

    public TransportException(){}
    public TransportException(String msg){
        super(msg);
    }
    public TransportException(Throwable t){
        super(t);
    }
    public TransportException(String message, Throwable t) {
        super(message, t);
    }
}
