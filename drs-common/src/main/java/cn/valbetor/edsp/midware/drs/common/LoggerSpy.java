/*
 * Names a SubstituteLogger after the given logger and sets that logger as its delegate.
 */
package cn.valbetor.edsp.midware.drs.common;

import org.slf4j.Logger;
import org.slf4j.helpers.SubstituteLogger;

/**
 * 包装路由服务使用的logger，所有调用转交给被包装的SLF4J logger
 */
public class LoggerSpy extends SubstituteLogger {

	public LoggerSpy(Logger logger) {
		super(logger.getName(), null, false);
		setDelegate(logger);
	}
}
