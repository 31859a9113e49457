/*
 * Publishing config that keeps a provider URL, serviceUrl, in step with the inherited fields; each
 * overridden setter updates the field and then the URL. The URL is either passed to the
 * constructor, which adds the process id as pid, or built lazily on first use.
 */
package cn.valbetor.edsp.component.rpc.config.api;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务发布
 */
public abstract class AbstractServiceConfig extends AbstractInterfaceConfig{

    private URL serviceUrl;

    protected IProcess defaultHandler;


    public AbstractServiceConfig(){

    }

    public AbstractServiceConfig(URL url){
        this.serviceUrl = url;
        serviceUrl = serviceUrl.addParameter("pid", InvokeUtils.getProcessID());
    }


    protected URL getServiceUrl(){
        if(serviceUrl == null){
            // Lazy default URL: provider scheme, local host, port 0, the current service id as
            // path, no parameters and no pid.
            serviceUrl = new URL("provider", NetUtils.getLocalHost(), 0, getServiceId(), new HashMap());
        }
        return this.serviceUrl;
    }

    public Map<String, String> getParams() {
        return getServiceUrl().getParameters();
    }

    public void setParams(Map params) {
        // clearParameters runs on the current URL before params are added, so values put there
        // earlier by setVersion, setGroup or setAppId go through that step. Call those setters
        // after setParams to keep them.
        getServiceUrl().clearParameters();
        this.serviceUrl = getServiceUrl().addParameters(params);
    }

    @Override
    public void setVersion(String version){
        super.setVersion(version);
        this.serviceUrl = getServiceUrl().addParameter(RPCParamType.service_version.getName(), version);
    }

    @Override
    public void setGroup(String group){
        super.setGroup(group);
        this.serviceUrl = getServiceUrl().addParameter(RPCParamType.service_group.getName(), group);
    }

    @Override
    public void setServiceId(String serviceId){
        // super runs first, so a URL built lazily here already takes the new id as its path.
        super.setServiceId(serviceId);
        this.serviceUrl = getServiceUrl().setPath(serviceId);
    }

    @Override
    public void setAppId(String appId){
        super.setAppId(appId);
        this.serviceUrl = getServiceUrl().addParameter(RPCParamType.service_appId.getName(), appId);
    }

    public IProcess getDefaultHandler() {
        return defaultHandler;
    }

    public void setDefaultHandler(IProcess defaultHandler) {
        this.defaultHandler = defaultHandler;
    }
}
