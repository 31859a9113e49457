/*
 * Base invoker that holds a target URL and an IProcess handler and forwards call to the subclass's
 * doCall. Availability is a flag that init sets to true.
 */
package cn.valbetor.edsp.component.rpc.invoker;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

public abstract class AbstractInvoker implements Invoker {

	IProcess handler;

	URL url;

	protected boolean alive = false;

	public AbstractInvoker(URL url, IProcess handler) {
		this.handler = handler;
		this.url = url;

		// init runs from the constructor, so an overriding init executes before any subclass field
		// initializers.
		init();
	}

	@Override
	public RPCResponse call(RPCRequest request, Map conf ) throws Exception {
		return doCall(request, conf);
	}

	@Override
	public boolean isAvailable() {
		return alive;
	}

	/**
	 * 初始化
	 */
	public void init() {
		alive = true;
	}

	@Override
	public void destroy() {
	}

	protected abstract RPCResponse doCall(RPCRequest request, Map conf ) throws Exception;

	@Override
	public IProcess getHandler() {
		return handler;
	}

	/**
	 * Accepts only RPCHandler, a narrower type than the IProcess that getHandler returns.
	 */
	public void setHandler(RPCHandler handler) {
		this.handler = handler;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

}
