/*
 * Static shortcuts that fetch the LogService named "default" through ExtensionLoader and delegate
 * each logger request to it, so a missing implementation shows up as a RuntimeException on the
 * first logging call.
 */
package cn.valbetor.edsp.component.base.utils;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.log.LogService;

import org.slf4j.Logger;

public class LogUtils {
	
	/**
	 * Looked up again on every call, always by the name "default".
	 */
	public static LogService getLogService(){
		LogService logService = ExtensionLoader.getExtensionLoader(LogService.class).getExtension("default");
		// Turns a null lookup into an exception, so callers never get a null service.
		if(null == logService){
			throw new RuntimeException("no default log service");
		}
		return logService;
	}
	
	public static Logger getBootLogger(){
		return getLogService().getBootLogger();
	}
	
	public static Logger getSysLogger(){
		return getLogService().getSysLogger();
	}
	
	public static Logger getBusiLogger(){
		return getLogService().getBusiLogger();
	}
	
	
	public static Logger getDefLogger(String name){
		return getLogService().getDefLogger(name);
	}
	

}
