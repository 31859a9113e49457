/*
 * Builds the consumer-side URL for a remote service and hands it to setUrl: protocol consumer, the
 * local host, port 0, the service id, and the consumer category, version and group as parameters.
 * The shorter constructors pass "*" for group, and for version when it is not given, and delegate
 * to the two full constructors.
 */
package cn.valbetor.edsp.midware.rpc.api.config;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.config.api.AbstractReferenceConfig;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

/**
 * ClassName:ReferenceConfig Funtion:服务请求方配置
 */
public class ReferenceConfig extends AbstractReferenceConfig {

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
        // Parameters are given as alternating name and value entries; with group and version
        // omitted both are "*".
        URL url = new URL(
            "consumer",
            NetUtils.getLocalHost(),
            0,
            serviceId,
            new String[] {
                RPCParamType.consumer_category.getName(),
                RPCParamType.consumer_category.getValue(),
                RPCParamType.service_version.getName(),
                version,
                RPCParamType.service_group.getName(),
                group });
        setUrl(url);
    }

    public ReferenceConfig(String serviceId, String group, String version, Map<String, String> params) {
        // Writes into the caller's map, so it must be non-null and mutable, and any entries it
        // already holds under these three names are overwritten.
        params.put(RPCParamType.consumer_category.getName(), RPCParamType.consumer_category.getValue());
        params.put(RPCParamType.service_version.getName(), version);
        params.put(RPCParamType.service_group.getName(), group);
        URL url = new URL("consumer", NetUtils.getLocalHost(), 0, serviceId, params);
        setUrl(url);
    }
}
