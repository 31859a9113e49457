package cn.valbetor.edsp.microcore.plugin;

/**
 * Stand-in for the micro-kernel host's plug-in contract: the host creates each plug-in, calls
 * initPlugin, then startupPlugin, and shutdownPlugin when it stops.
 */
public abstract class IPlugin {

	public abstract boolean initPlugin();

	public abstract void startupPlugin();

	public abstract void shutdownPlugin();
}
