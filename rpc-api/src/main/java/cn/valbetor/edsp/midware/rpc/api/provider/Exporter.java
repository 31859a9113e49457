/*
 * Publishes RPC services by giving each ServiceConfig a protocol, a registry and a default
 * handler, then calling its export. Each exported config is recorded in a static list that all
 * three export overloads share. The overloads differ only in whether one item or a list is
 * attached for the protocol or for the registry. unexport walks that shared list, so it covers
 * every config exported through any overload since the class was loaded.
 */
package cn.valbetor.edsp.midware.rpc.api.provider;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Register rpc service providers
 */
public class Exporter {
	private static final Logger boot = LogUtils.getBootLogger();
	/**
	 * Holds configs in export order and is never cleared, so a config passed in twice is stored
	 * and later unexported twice.
	 */
	private static List<ServiceConfig> configList = new ArrayList<ServiceConfig>();
	/**
	 * 通过此方法注册RPC服务至REGISTRYCONFIG进行发布
	 * @param protocolConfig
	 * @param registryConfig
	 * @param serviceConfigs
	 * @param defaultHandler
	 */
	public static void export(
			ProtocolConfig protocolConfig, RegistryConfig registryConfig,
			List<ServiceConfig> serviceConfigs, RPCHandler defaultHandler){
		for(ServiceConfig config : serviceConfigs){
			config.setProtocol(protocolConfig);
			config.setRegtistry(registryConfig);
			config.setDefaultHandler(defaultHandler);
			// Export runs only after protocol, registry and handler are set; if it throws, this
			// config and the ones after it are neither exported nor recorded.
			config.export();
			configList.add(config);
		}
		boot.info("service export() finished");
	}
	/**
	 * 通过此方法注册RPC服务至REGISTRYCONFIG进行发布
	 * @param protocolConfigs
	 * @param registryConfig
	 * @param serviceConfigs
	 * @param defaultHandler
	 */
	public static void export(
			List<ProtocolConfig> protocolConfigs, RegistryConfig registryConfig,
			List<ServiceConfig> serviceConfigs, RPCHandler defaultHandler){
		for(ServiceConfig config : serviceConfigs){
			// Each config gets the whole protocol list and one export call, whereas RPCProvider
			// exports a config once for each protocol.
			config.setProtocols(protocolConfigs);
			config.setRegtistry(registryConfig);
			config.setDefaultHandler(defaultHandler);
			config.export();
			configList.add(config);
		}
		boot.info("service export() finished");
	}
	
	/**
	 * 通过此方法注册RPC服务至REGISTRYCONFIGS进行发布
	 * @param protocolConfig
	 * @param registryConfigs
	 * @param serviceConfigs
	 * @param defaultHandler
	 */
	public static void export(
			ProtocolConfig protocolConfig, List<RegistryConfig> registryConfigs,
			List<ServiceConfig> serviceConfigs, RPCHandler defaultHandler){
		for(ServiceConfig config : serviceConfigs){
			config.setProtocol(protocolConfig);
			config.setRegistries(registryConfigs);
			config.setDefaultHandler(defaultHandler);
			config.export();
			configList.add(config);
		}
		boot.info("service export() finished");
	}
	/**
	 * 注销rpc服务
	 */
	public static void unexport(){
		for(ServiceConfig config : configList){
			config.unexport();
		}
	}
}
