/*
 * Publishes RPC services the same way as Exporter: each ServiceConfig gets a protocol, a registry
 * or list of registries, and a default handler, is exported, and is recorded in a static list that
 * destroy later unexports. The overload that takes a protocol list never attaches the list itself.
 * Instead it repeats the single-protocol init once per protocol, so every config is reconfigured
 * and exported again for each protocol.
 */
package cn.valbetor.edsp.midware.rpc.api.provider;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ServiceConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * 注册rpc服务类
 */
public class RPCProvider {
	private static final Logger LOGGER = LogUtils.getBootLogger();
	/**
	 * Shared by all init overloads; a config exported once per protocol appears here once per
	 * protocol.
	 */
	private static List<ServiceConfig> configList = new ArrayList<ServiceConfig>();
	/**
	 * 通过此方法注册RPC服务至REGISTRYCONFIG进行发布
	 * 
	 * @param protocolConfig
	 * @param registryConfig
	 * @param serviceConfigs
	 * @param defaultHandler
	 */
	public static void init(ProtocolConfig protocolConfig,
			RegistryConfig registryConfig,
			List<ServiceConfig> serviceConfigs, IProcess defaultHandler) {
		for (ServiceConfig config : serviceConfigs) {
			config.setProtocol(protocolConfig);
			config.setRegtistry(registryConfig);
			config.setDefaultHandler(defaultHandler);
			config.export();
			configList.add(config);
		}
		// Logs even when the service list is empty, and reads the protocol URL only after every
		// export has succeeded.
		LOGGER.info("protocol["+protocolConfig.getUrl().getAddress()+"]service export() finished");
	}
	
	/**
	 * 通过此方法注册RPC服务至REGISTRYCONFIG进行发布
	 * 
	 * @param protocolConfigs
	 * @param registryConfig
	 * @param serviceConfigs
	 * @param defaultHandler
	 */
	public static void init(List<ProtocolConfig> protocolConfigs,
			RegistryConfig registryConfig,
			List<ServiceConfig> serviceConfigs, RPCHandler defaultHandler) {
		for(ProtocolConfig protocolConfig :protocolConfigs){
			// Passing an RPCHandler to the IProcess parameter compiles because RPCHandler is an
			// IProcess. For example, two protocols and three services give six export calls and
			// six list entries, and destroy unexports each config twice.
			RPCProvider.init(protocolConfig, registryConfig, serviceConfigs, defaultHandler);			
		}
		
		LOGGER.info("service export() finished");
	}

	/**
	 * 通过此方法注册RPC服务至REGISTRYCONFIGS进行发布
	 * 
	 * @param protocolConfig
	 * @param registryConfigs
	 * @param serviceConfigs
	 * @param defaultHandler
	 */
	public static void init(ProtocolConfig protocolConfig,
			List<RegistryConfig> registryConfigs,
			List<ServiceConfig> serviceConfigs, RPCHandler defaultHandler) {
		for (ServiceConfig config : serviceConfigs) {
			config.setProtocol(protocolConfig);
			config.setRegistries(registryConfigs);
			config.setDefaultHandler(defaultHandler);
			config.export();
			configList.add(config);
		}
		LOGGER.info("service export() finished");
	}

	/**
	 * 注销rpc服务
	 */
	public static void destroy() {
		for (ServiceConfig config : configList) {
			config.unexport();
		}
	}

}
