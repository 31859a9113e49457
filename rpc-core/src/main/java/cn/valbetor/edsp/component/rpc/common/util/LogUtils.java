/*
 * Static access to logging: one DefaultLogService, created when the class loads, is held in
 * service, and every getter delegates to it. The boot, sys, busi and named loggers therefore all
 * come from that single instance.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.component.rpc.common.util.log.DefaultLogService;
import cn.valbetor.edsp.component.rpc.common.util.log.LogService;

import org.slf4j.Logger;

public class LogUtils {

    private static LogService service = new DefaultLogService();

    public static LogService getLogService(){
        return service;
    }

    public static Logger getBootLogger() {
        return getLogService().getBootLogger();
    }

    public static Logger getSysLogger(){
        return getLogService().getSysLogger();
    }

    public static Logger getBusiLogger(){
        return getLogService().getBusiLogger();
    }

    public static  Logger getDefLogger(String name){
        return getLogService().getDefLogger(name);
    }
}
