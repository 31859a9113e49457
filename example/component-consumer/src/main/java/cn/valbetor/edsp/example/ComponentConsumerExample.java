/*
 * Reads a properties file from the path given as the first argument. It builds an RPCInvoker from
 * the registry address, with one reference for the configured service id, group and version. It
 * then sends one JSON request asking for IDRSMaintain.getServerConfig, prints the reply, destroys
 * the invoker and exits the JVM.
 */
package cn.valbetor.edsp.example;

import cn.valbetor.edsp.component.rpc.common.config.RegistryConfig;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.invoker.AccessId;
import cn.valbetor.edsp.component.rpc.invoker.RPCInvoker;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;
import cn.valbetor.edsp.midware.drs.common.util.JSONUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

/**
 * The component consumer in a JVM of its own: finds the DRS service, a midware provider, through
 * the registry and asks it for its server configuration.
 * Usage: ComponentConsumerExample drs.properties
 */
public class ComponentConsumerExample {

	public static void main(String[] args) throws Throwable {
		Properties conf = new Properties();
		// args[0] must be present; without it the array access throws before any connection is
		// made.
		try (InputStream in = new FileInputStream(args[0])) {
			conf.load(in);
		}
		String serviceId = conf.getProperty("serviceId");
		String group = conf.getProperty("group");
		String version = conf.getProperty("version");
		RPCInvoker invoker = new RPCInvoker(new RegistryConfig(URL.valueOf(conf.getProperty("registry.address"))),
				Collections.singletonList(new ReferenceConfig(serviceId, group, version)));

		// The empty data area carries no arguments; only the sys entries opera and prcscd are set,
		// naming the interface and interface.method.
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSMaintain");
		request.getSys().put("prcscd", "IDRSMaintain.getServerConfig");
		// The AccessId uses the same service id, group and version as the reference given to the
		// invoker.
		Object reply = invoker.invoker(new AccessId(serviceId, group, version), JSONUtil.format(request.getMap()));
		System.out.println("component consumer got from " + serviceId + ": " + reply);
		invoker.destroy();
		// System.exit ends the JVM even if non-daemon threads are still running.
		System.exit(0);
	}
}
