/*
 * Marks bad parameters. As a DRSException subclass, handlers for DRSException also catch it, and
 * it has no constructor that takes a cause.
 */
package cn.valbetor.edsp.midware.drs.common;

/**
 * 参数异常
 */
public class DRSParameterException extends DRSException {

	private static final long serialVersionUID = -4425158854589085031L;

	public DRSParameterException() {
        super();
    }

    public DRSParameterException(String message) {
        super(message);
    }
}
