/*
 * Referer for the MQ path. It obtains an IRPCClient from RPCClientManager for its URL, tags each
 * request with the MQ server IP and sends it. On an exception it logs at debug level and rethrows
 * it. destroy releases the client by the current service URL.
 */
package cn.valbetor.edsp.component.rpc.referer.mqRef;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.client.IRPCClient;
import cn.valbetor.edsp.component.rpc.client.RPCClientManager;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.referer.AbstractReferer;

import org.slf4j.Logger;

public class MqRpcReferer extends AbstractReferer {

    private final static Logger sysLog = LogUtils.getSysLogger();

    private IRPCClient mqClient;

    public MqRpcReferer(URL url) {
        super(url);
        this.mqClient = RPCClientManager.create(url);
    }

    @Override
    protected RPCResponse doCall(RPCRequest rpcRequest) throws Throwable {
        try {
            //将MQ服务器Ip地址传入请求
            rpcRequest.addHeader( "mqIp",this.getServiceUrl().getIp());
            return this.mqClient.send(rpcRequest);
        } catch (Exception e) {
            if (sysLog.isDebugEnabled()) {
                sysLog.debug("远程请求异常,serviceUrl:" + getUri() + "  cause:", e);
            }
            throw e;
        }
    }

    @Override
    public void destroy() {
        RPCClientManager.destroy(getServiceUrl());
    }
}
