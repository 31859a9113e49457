/*
 * Returns SLF4J loggers by class or by name, each wrapped in a new LoggerSpy, so callers still use
 * the plain Logger interface.
 */
package cn.valbetor.edsp.midware.drs.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DRSLoggerFactory {
	/**
	 * 获取该类的logger
	 */
	public static Logger getLogger(Class<?> clazz) {
		return new LoggerSpy(LoggerFactory.getLogger(clazz));
	}

	/**
	 * 获取指定logger
	 */
	public static Logger getLogger(String name) {
		return new LoggerSpy(LoggerFactory.getLogger(name));
	}
}
