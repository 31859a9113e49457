/*
 * Static helpers that build service keys, read the process id and join a group with a DCN number.
 * Both getServiceKey overloads produce the same id_group_version shape, one from request headers
 * and one from the URL path and parameters, so a request and a URL carrying the same values give
 * the same key.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.midware.base.model.URL;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class InvokeUtils {

    /**
     * Returns null when there is no service id, and drops a group or version that is missing or
     * empty. For example, id S1 with an empty group and version 1.0 gives S1_1.0.
     */
    public static String getServiceKey(RPCRequest request) {
        String serviceId = request.getHeader().get(RPCParamType.service_id.getName());
        if (serviceId == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();

        buf.append(serviceId);
        String group = request.getHeader().get(RPCParamType.service_group.getName());
        if (group != null && group.length() > 0) {
            buf.append("_").append(group);
        }
        String version = request.getHeader().get(RPCParamType.service_version.getName());
        if (version != null && version.length() > 0) {
            buf.append("_").append(version);
        }

        return buf.toString();
    }

    public static String getServiceKey(URL url) {
        String serviceId = url.getPath();
        if (serviceId == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        buf.append(serviceId);
        String group = url.getParameter(RPCParamType.service_group.getName());
        if (group != null && group.length() > 0) {
            buf.append("_").append(group);
        }
        String version = url.getParameter(RPCParamType.service_version.getName());
        if (version != null && version.length() > 0) {
            buf.append("_").append(version);
        }

        return buf.toString();
    }

    /**
     * Cached process id; 0 means it has not been looked up yet.
     */
    private static int pid = 0;

    public static final int getProcessID() {
        if (pid == 0) {
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            // Takes the part of the runtime name before '@' as the id, so a name like 1234@host
            // yields 1234. A non-numeric prefix throws NumberFormatException.
            pid = Integer.valueOf(runtimeMXBean.getName().split("@")[0]);
        }
        return pid;
    }

    /**
     * Group g with DCN 01 gives g_01, and a null or empty group gives just 01. A null or empty DCN
     * returns the group unchanged, even when it is null.
     */
    public static String groupPlusDcn(String group, String dcnNo) {
        if (dcnNo != null && dcnNo.length() != 0) {
            StringBuffer buffer = new StringBuffer();
            if (group == null || "".equals(group)) {
                buffer.append(dcnNo);
            } else {
                buffer.append(group).append("_").append(dcnNo);
            }
            group = buffer.toString();
        }
        return group;
    }
}
