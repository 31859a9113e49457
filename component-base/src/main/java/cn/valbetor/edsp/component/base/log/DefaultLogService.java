/*
 * Returns SLF4J loggers named "boot", "sys" and "busi", or one with a caller-given name, fetched
 * from LoggerFactory on each call.
 */
package cn.valbetor.edsp.component.base.log;

import cn.valbetor.edsp.component.base.core.SpiMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SpiMeta(name = "default")
public class DefaultLogService implements LogService {

	@Override
	public Logger getBootLogger() {
		return LoggerFactory.getLogger("boot");
	}

	@Override
	public Logger getSysLogger() {
		return LoggerFactory.getLogger("sys");
	}

	@Override
	public Logger getBusiLogger() {
		return LoggerFactory.getLogger("busi");
	}

	@Override
	public Logger getDefLogger(String name) {
		// The name is passed through unchanged.
		return LoggerFactory.getLogger(name);
	}

}
