package cn.valbetor.edsp.midware.drs.server;

import static cn.valbetor.edsp.midware.drs.common.DRSConstant.GROUP;
import static cn.valbetor.edsp.midware.drs.common.DRSConstant.REGISTRYADDR;
import static cn.valbetor.edsp.midware.drs.common.DRSConstant.SERVICEID;
import static cn.valbetor.edsp.midware.drs.common.DRSConstant.VERSION;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.rpc.api.config.ProtocolConfig;
import cn.valbetor.edsp.midware.rpc.api.config.RegistryConfig;
import cn.valbetor.edsp.midware.rpc.api.config.ServiceConfig;
import cn.valbetor.edsp.midware.rpc.api.provider.RPCProvider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the DRS server: a midware provider that exports the DRS service through the
 * registry with RPCProvider and answers the DRS client from DRSServerHandler's in-memory store.
 * Usage: DRSServer [drs.properties [port]]; registry.address, serviceId, group and version are read
 * from the same file the client reads.
 */
public class DRSServer {

	public static void main(String[] args) throws Exception {
		Properties conf = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "drs.properties")) {
			conf.load(in);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 35200;
		start(conf.getProperty(REGISTRYADDR), conf.getProperty(SERVICEID), conf.getProperty(GROUP),
				conf.getProperty(VERSION), port);
		System.out.println("DRS stand-in exported " + conf.getProperty(SERVICEID) + " on port " + port + " via "
				+ conf.getProperty(REGISTRYADDR));
		Thread.currentThread().join();
	}

	public static void start(String registryAddress, String serviceId, String group, String version, int port) {
		ProtocolConfig protocol = new ProtocolConfig(URL.valueOf("edsp://0.0.0.0:" + port));
		Map<String, String> config = new LinkedHashMap<String, String>();
		config.put(REGISTRYADDR, registryAddress);
		config.put(SERVICEID, serviceId);
		config.put(GROUP, group);
		config.put(VERSION, version);
		DRSServerHandler handler = new DRSServerHandler(config, "Active:" + protocol.getHostIp() + ":" + port);
		RPCProvider.init(protocol, new RegistryConfig(URL.valueOf(registryAddress)),
				Collections.singletonList(new ServiceConfig(serviceId, group, version)), handler);
	}
}
