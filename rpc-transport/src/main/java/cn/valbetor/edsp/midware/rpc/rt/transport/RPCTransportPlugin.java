/*
 * Plugin lifecycle hooks for the RPC transport layer: initialization always reports success, and
 * startup and shutdown do nothing.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport;

import cn.valbetor.edsp.microcore.plugin.IPlugin;

/**
*<p> 作用:RPC传输层 </p>
*<p> 功能:RPC传输层 </p>
*/
public class RPCTransportPlugin extends IPlugin{
	@Override
	public boolean initPlugin() {
		return true;
	}

	@Override
	public void startupPlugin() {

	}

	@Override
	public void shutdownPlugin() {

	}
}
