/*
 * Default LogService that fetches slf4j loggers from LoggerFactory on each call. The three named
 * getters use the fixed names boot, sys and busi, and getDefLogger uses the caller's name.
 */
package cn.valbetor.edsp.component.rpc.common.util.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLogService implements LogService{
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
        return LoggerFactory.getLogger(name);
    }
}
