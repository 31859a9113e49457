/*
 * Referer that sends requests through an IRPCClient obtained from RPCClientManager for its URL at
 * construction. doCall forwards the request and returns the client's reply. destroy asks the
 * manager to release the client by the current service URL.
 */
package cn.valbetor.edsp.component.rpc.referer.defaultRef;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.client.IRPCClient;
import cn.valbetor.edsp.component.rpc.client.RPCClientManager;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.referer.AbstractReferer;

import org.slf4j.Logger;

public class DefaultRpcReferer extends AbstractReferer {

    private final static Logger sysLog = LogUtils.getSysLogger();

    private IRPCClient rpcClient;

    public DefaultRpcReferer(URL url) {
        super(url);
        this.rpcClient = RPCClientManager.create(url);
    }

    @Override
    protected RPCResponse doCall(RPCRequest rpcRequest) throws Throwable {
        try {
            return this.rpcClient.send(rpcRequest);
        } catch (Exception e) {
            if (sysLog.isDebugEnabled()) {
                sysLog.debug("远程请求异常,serviceUrl:" + getUri() + "  cause:", e);
            }
            // The same exception is rethrown unchanged, so ClientHandlerFilter and the caller of
            // call() see the original cause; logging happens only at debug level.
            throw e;
        }
    }

    @Override
    public void destroy() {
        RPCClientManager.destroy(getServiceUrl());
    }
}
