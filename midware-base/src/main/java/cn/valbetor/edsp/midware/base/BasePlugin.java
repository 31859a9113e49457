/*
 * Plugin whose lifecycle hooks do nothing: initialization reports success, and startup and
 * shutdown are empty.
 */
package cn.valbetor.edsp.midware.base;

import cn.valbetor.edsp.microcore.plugin.IPlugin;

/**
 * <b>基础插件类</b><br>
 *
 */
public class BasePlugin extends IPlugin {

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
