/*
 * Subscription config that keeps its URL and the inherited fields in step. setUrl copies values
 * out of the URL, and each overridden setter writes its value back into the URL.
 */
package cn.valbetor.edsp.component.rpc.config.api;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.midware.base.model.URL;

/**
 * 服务订阅
 */
public abstract class AbstractReferenceConfig extends AbstractInterfaceConfig {

    /**
     * 订阅URL
     */
    private URL url;


    public URL getUrl() {
        return url;
    }

    /**
     * Uses the super setters so the copied values are not written back into the URL that was just
     * read.
     */
    public void setUrl(URL url){
        this.url = url;
        super.setVersion(url.getParameter(RPCParamType.service_version.getName()));
        super.setGroup(url.getParameter(RPCParamType.service_group.getName()));
        super.setServiceId(url.getPath());
        super.setAppId(url.getParameter(RPCParamType.service_appId.getName()));
    }

    /**
     * setUrl must be called first, because with url still null this throws NullPointerException.
     * The same holds for the three setters below.
     */
    @Override
    public void setVersion(String version){
        super.setVersion(version);
        this.url = url.addParameter(RPCParamType.service_version.getName(), version);
    }

    @Override
    public void setGroup(String group){
        super.setGroup(group);
        this.url = url.addParameter(RPCParamType.service_group.getName(), group);
    }

    @Override
    public void setServiceId(String serviceId){
        super.setServiceId(serviceId);
        this.url = url.setPath(serviceId);
    }

    @Override
    public void setAppId(String appId){
        super.setAppId(appId);
        this.url = url.addParameter(RPCParamType.service_appId.getName(), appId);
    }
}
