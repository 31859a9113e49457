/*
 * Unchecked exception for the DRS modules. Its constructors pass the message and cause straight to
 * RuntimeException, so callers can wrap checked exceptions without declaring them.
 */
package cn.valbetor.edsp.midware.drs.common;

/**
 * 未检查异常，通常用此异常对检查异常进行封装，避免复杂调用情况
 */
public class DRSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DRSException() {
        super();
    }

    public DRSException(Throwable e) {
        super(e);
    }

    public DRSException(String message) {
        super(message);
    }

    public DRSException(String message, Throwable e) {
        super(message, e);
    }
}
