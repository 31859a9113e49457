/*
 * Describes a consumer-side reference to a remote service as a single URL. The URL has protocol
 * "consumer", the local host from NetUtils, port 0 and the service ID as its path, with the
 * category, version and group stored as parameters. The shorter constructors fill a missing group
 * or version with "*" and delegate to one of the two full constructors. The getters read these
 * values back from the URL.
 */
package cn.valbetor.edsp.component.rpc.config;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;

import java.util.Map;

public class ReferenceConfig {

    private URL url;

    public ReferenceConfig(String serviceId) {
        this(serviceId, "*", "*");
    }
    
    public ReferenceConfig(String serviceId, Map<String, String> params) {
        this(serviceId, "*", "*", params);
    }

    public ReferenceConfig(String serviceId, String version) {
        this(serviceId, "*", version);
    }
    
    public ReferenceConfig(String serviceId, String version, Map<String, String> params) {
        this(serviceId, "*", version, params);
    }

    public ReferenceConfig(String serviceId, String group, String version) {
        // The array lists parameter names and values alternately: category, then version, then
        // group.
        url = new URL("consumer", NetUtils.getLocalHost(), 0, serviceId,
                new String[] { RPCParamType.consumer_category.getName(),
                        RPCParamType.consumer_category.getValue(),
                        RPCParamType.service_version.getName(), version,
                        RPCParamType.service_group.getName(), group });
    }
    
    public ReferenceConfig(String serviceId, String group, String version, Map<String, String> params) {
        // Writes into the caller's map, so the caller sees these three entries afterwards and any
        // values it had under these keys are replaced; a null map throws NullPointerException.
        params.put(RPCParamType.consumer_category.getName(), RPCParamType.consumer_category.getValue());
        params.put(RPCParamType.service_version.getName(), version);
        params.put(RPCParamType.service_group.getName(), group);
        url = new URL("consumer", NetUtils.getLocalHost(), 0, serviceId, params);
    }

    public URL getUrl() {
        return url;
    }

    public String getServiceId() {
        return url.getPath();
    }
    
    public String getVersion() {
        // Falls back to the default value of service_version if the URL has no version parameter;
        // getGroup does the same for the group.
        return url.getParameter(RPCParamType.service_version.getName(), RPCParamType.service_version.getValue());
    }
    
    public String getGroup() {
        return url.getParameter(RPCParamType.service_group.getName(), RPCParamType.service_group.getValue());
    }

}
