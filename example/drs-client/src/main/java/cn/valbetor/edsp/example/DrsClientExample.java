package cn.valbetor.edsp.example;

import cn.valbetor.edsp.microcore.plugin.IPlugin;
import cn.valbetor.edsp.midware.base.BasePlugin;
import cn.valbetor.edsp.midware.drs.api.DrsPlugin;

/**
 * Does the host's part: creates the plug-ins, initializes and starts each one.
 */
public class DrsClientExample {

	public static void main(String[] args) {
		IPlugin[] plugins = { new BasePlugin(), new DrsPlugin() };
		for (IPlugin plugin : plugins) {
			boolean initialized = plugin.initPlugin();
			plugin.startupPlugin();
			System.out.println(plugin.getClass().getSimpleName() + " initialized: " + initialized + ", started");
		}
	}
}
