/*
 * Contract for the four logger lookups that LogUtils delegates to, marked LTTSAPI and extending
 * IReplaceExtension, with rpc-core.log as its POINT key.
 */
package cn.valbetor.edsp.component.rpc.common.util.log;

import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSAPI;

import org.slf4j.Logger;

@LTTSAPI
public interface LogService extends IReplaceExtension{

    String POINT = "rpc-core.log";


    Logger getBootLogger();

    Logger getSysLogger();

    Logger getBusiLogger();

    Logger getDefLogger(String name);

}
