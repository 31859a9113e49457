/*
 * Base class for consumer-side referers. call() counts the request as active against the service
 * address and stamps protocol name and port headers onto the request. It then runs the consumer
 * filter chain with this referer and an empty map as the extra arguments. The response that call()
 * returns is the empty object it created, filled by the filters; ClientHandlerFilter does this by
 * calling the subclass's doCall. refresh replaces the URL used by later calls.
 */
package cn.valbetor.edsp.component.rpc.referer;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.JvmActiveCounts;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.filter.FilterUtil;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.HashMap;

public abstract class AbstractReferer implements Referer {

    private URL serviceUrl;

    public AbstractReferer(URL url) {
        this.serviceUrl = url;
    }

    @Override
    public RPCResponse call(RPCRequest request) throws Throwable {
        RPCResponse response = new RPCResponse();
        // The end count runs in finally, so it is recorded even when a filter or doCall throws;
        // otherwise the active count for the address would only grow.
        try {
            //状态监测服务
            JvmActiveCounts.beginActiveCounts(this.getServiceUrl().getAddress());
            request.addHeader(RPCParamType.protocol_name.getName(), serviceUrl.getProtocol());
            request.addHeader(RPCParamType.protocol_port.getName(), String.valueOf(serviceUrl.getPort()));
            //加载filter
            FilterUtil.getFilters().chainConsumer(request, response, new Object[]{this, new HashMap<>()});
        } finally {
            //状态监测
            JvmActiveCounts.endActiveCounts(this.getServiceUrl().getAddress());
        }
        return response;
    }

    @Override
    public URL getServiceUrl() {
        return this.serviceUrl;
    }

    /**
     * 更新url
     * @param url
     */
    @Override
    public void refresh(URL url) {
        this.serviceUrl = url;
    }

    /**
     * do call method
     * @param rpcRequest
     * @return
     * @throws Throwable
     */
    protected abstract RPCResponse doCall(RPCRequest rpcRequest) throws Throwable;

    protected String getUri() {
        return serviceUrl.getProtocol() + "://" + serviceUrl.getHost() + ":" + serviceUrl.getPort() + "/" + serviceUrl.getServiceKey();
    }

}
