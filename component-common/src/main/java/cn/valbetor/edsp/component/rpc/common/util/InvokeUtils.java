/*
 * Builds service keys by joining a service id with an optional group and version, taken either
 * from request headers or from a URL. Also reads the process id from the JVM runtime name and
 * caches it.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class InvokeUtils {

	/**
	 * 由请求头中的服务id、分组和版本拼接服务key
	 * 
	 * @param request
	 * @return
	 */
	public static String getServiceKey(RPCRequest request) {
        String serviceId = request.getHeader().get(RPCParamType.service_id.getName());
        if (serviceId == null) {
            // Without a service id there is no key, so callers get null rather than a partial
            // string.
            return null;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(serviceId);
        String group = request.getHeader().get(RPCParamType.service_group.getName());
        // Null or empty parts are skipped: id order, an empty group and version 1.0 give
        // order_1.0, not order__1.0.
        if (group != null
                && group.length() > 0) {
            buf.append("_").append(group);
        }
        String version = request.getHeader().get(RPCParamType.service_version.getName());
        if (version != null
                && version.length() > 0) {
            buf.append("_").append(version);
        }
        return buf.toString();
    }
    
    /**
     * 由URL的路径、分组和版本拼接服务key
     * @param url
     * @return
     */
    public static String getServiceKey(URL url) {
        // The URL path plays the role of the service id, so this key equals the request key when
        // the path matches the service_id header and the group and version agree.
        String serviceId = url.getPath();
        if (serviceId == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(serviceId);
        String group = url.getParameter(RPCParamType.service_group.getName());
        if (group != null
                && group.length() > 0) {
            buf.append("_").append(group);
        }
        String version = url.getParameter(RPCParamType.service_version.getName());
        if (version != null
                && version.length() > 0) {
            buf.append("_").append(version);
        }
        return buf.toString();
    }
    
    /**
     * Zero means not yet read; once set, the cached value is returned without querying the JVM
     * again.
     */
    private static int pid = 0;

    /**
     * 返回当前进程的pid
     */
    public static final int getProcessID() {
        if (pid == 0) {
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            // Takes the text before '@' in the runtime name and parses it as an integer;
            // non-numeric text throws NumberFormatException.
            pid = Integer.valueOf(runtimeMXBean.getName().split("@")[0]);
        }
        return pid;
    }
}
