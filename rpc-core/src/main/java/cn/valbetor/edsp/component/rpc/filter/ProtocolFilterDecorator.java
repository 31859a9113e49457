/*
 * Wraps another Protocol so that exported invokers and referred referers pass through the filter
 * chains built by FilterManager before the wrapped protocol sees them. destroyAll passes through
 * untouched.
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.protocol.api.Protocol;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.List;

import org.slf4j.Logger;

public class ProtocolFilterDecorator implements Protocol {
	
	private static final Logger LOGGER = LogUtils.getBootLogger();
	
	private Protocol protocol;

	/**
	 * Rejects a null delegate at construction, so the methods below can call it without checks.
	 */
	public ProtocolFilterDecorator(Protocol protocol) {
		if(protocol == null) {
			throw new RpcException("Protocol is null when construct ProtocolFilterDecorator");
		}
		this.protocol = protocol;
	}

	@Override
	public Exporter export(URL protocolUrl,
            Invoker invoker, List<URL> registryUrls) {
        // The wrapped protocol receives the chain head, so requests reaching this invoker run the
        // provider filters first.
        return protocol.export(protocolUrl, FilterManager.buildInvokerChain(invoker), registryUrls);
    }

    @Override
    public Referer refer(URL protocolUrl, Referer referer, List<URL> registryUrls) {
        return protocol.refer(protocolUrl,FilterManager.buildRefererChain(referer), registryUrls);
    }

	@Override
	public void destroyAll() {
		protocol.destroyAll();
	}


}
