/*
 * Unchecked exception for a timed-out remote call; each constructor only forwards its message,
 * cause and suppression or stack-trace flags to RuntimeException, so callers need no throws
 * clause.
 */
package cn.valbetor.edsp.component.rpc.common.exception;

public class RPCTimeoutException extends RuntimeException{

    public RPCTimeoutException() {
    }

    public RPCTimeoutException(String message) {
        super(message);
    }

    public RPCTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public RPCTimeoutException(Throwable cause) {
        super(cause);
    }

    protected RPCTimeoutException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
