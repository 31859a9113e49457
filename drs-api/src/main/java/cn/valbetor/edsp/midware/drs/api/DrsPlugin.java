/*
 * Plugin lifecycle hooks: initialization always succeeds, while startup and shutdown do nothing.
 */
package cn.valbetor.edsp.midware.drs.api;

import cn.valbetor.edsp.microcore.plugin.IPlugin;

public class DrsPlugin extends IPlugin {

	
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
