/*
 * Sends DRS requests through the RPC consumer as JSON text and parses the JSON reply back into a
 * DRSDataArea. The constructor only stores the registry address. init must run before syncCall,
 * because it registers one service reference with RPCConsumer and builds the accessId that
 * syncCall uses. syncCall formats the map, invokes the service, parses the returned text, and
 * raises DRSException when the reply's sys status is "F".
 */
package cn.valbetor.edsp.midware.drs.api.impl.common;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;
import cn.valbetor.edsp.midware.drs.common.util.JSONUtil;
import cn.valbetor.edsp.midware.rpc.api.config.ReferenceConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.consumer.AccessId;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCConsumer;
import cn.valbetor.edsp.midware.rpc.api.consumer.RPCInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class RPCRemoteServiceComponentImpl implements IRemoteServiceComponent {
    private static Logger logger = LogUtils.getSysLogger();
    private String registryURL;

    private RPCInvoker invoker;

    private AccessId accessId;

    public RPCRemoteServiceComponentImpl(String registryURL) {
        this.registryURL = registryURL;
    }

    /**
     * The same serviceId, group and version describe the registered reference and form the
     * AccessId, so calls target exactly the service registered here.
     */
    public void init(String serviceId, String group, String version,
            Map<String, String> params) {
        // 初始化引用配置
        List<ReferenceConfig> referenceConfigs = new ArrayList<ReferenceConfig>();
        referenceConfigs.add(new ReferenceConfig(serviceId, group, version,
                params));
        // 初始化消费者
        RPCConsumer.init(new RegistryConfig(URL.valueOf(registryURL)),
                referenceConfigs);
        // 初始化远程服务访问标识
        accessId = new AccessId(serviceId, group, version);
    }

    @Override
    public DRSDataArea syncCall(Map<String, Object> request) throws Throwable {
        if (logger.isDebugEnabled())
            logger.debug("client send message：" + request.toString());
        // The invoke result is taken through toString, so JSONUtil.parse always receives text.
        String resultStr = RPCConsumer.invoke(accessId, JSONUtil.format(request))
                .toString();
        DRSDataArea responseArea = DRSDataArea.buildWithMap(JSONUtil
                .parse(resultStr));
        // A status of "F" becomes a DRSException built from the reply's desc, so callers never see
        // a failed reply as a normal result.
        if ("F".equals(responseArea.getSys().get("status"))) {
            throw new DRSException(responseArea.getSys().get("desc").toString());
        }
        return responseArea;
    }

    public AccessId getAccessId() {
        return accessId;
    }

    /**
     * This replaces the accessId that init builds, so later calls go to another service
     * identifier.
     */
    public void setAccessId(AccessId accessId) {
        this.accessId = accessId;
    }

}
