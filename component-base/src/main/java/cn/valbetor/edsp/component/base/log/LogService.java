/*
 * Extension point handing out SLF4J loggers for boot, system and business output, plus loggers by
 * any name.
 */
package cn.valbetor.edsp.component.base.log;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;

import org.slf4j.Logger;

/**
 * 
 * 和日志相关的服务
 * 
 */
@Spi(scope = Scope.SINGLETON)
public interface LogService {

	Logger getBootLogger();

	Logger getSysLogger();

	Logger getBusiLogger();
	
	Logger getDefLogger(String name);

}
