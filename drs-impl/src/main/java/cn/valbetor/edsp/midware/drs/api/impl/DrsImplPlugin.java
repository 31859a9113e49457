/*
 * Plugin lifecycle hooks where initialization always reports success and startup and shutdown do
 * no work.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.microcore.plugin.IPlugin;

public class DrsImplPlugin extends IPlugin {
		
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
