/*
 * Calls a provider through a transport client that RPCClientManager creates for the URL. The
 * payload is passed on without any serialization, and only an mqIp header taken from the referer
 * URL's IP is added. Failures are logged at debug level and rethrown unchanged.
 */
package cn.valbetor.edsp.component.rpc.referer.mqRef;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.referer.AbstractReferer;
import cn.valbetor.edsp.component.rpc.transport.api.Client;
import cn.valbetor.edsp.component.rpc.transport.api.RPCClientManager;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

import org.slf4j.Logger;

public class MqRpcReferer extends AbstractReferer {

	private static final Logger sysLog = LogUtils.getSysLogger();
	private Client mqClient;

	public MqRpcReferer(URL url) {
		super(url);
		this.mqClient = RPCClientManager.create(url);
	}

	@Override
	public RPCResponse doCall(RPCRequest request, Map attachments) throws Exception {
		try {
			// The header is added on every call, and each call writes the same value.
			request.addHeader("mqIp", getUrl().getIp());
			return mqClient.call(request, attachments);
		} catch (Exception e) {
			if (sysLog.isDebugEnabled()) {
				sysLog.debug("Remote Calling Exception,serviceUrl:" + this.getUri() + "  cause:", e);
			}
			throw e;
		}

	}
	@Override
	public void refreshClient(URL url) {
		this.mqClient.refresh(url);
	}
	
	@Override
	public void destroy() {
		// The client is released by the original URL, the one the referer was built with, and then
		// the base class cleanup runs.
		RPCClientManager.destroy(this.getOriginUrl());
		super.destroy();
	}

	

}
