/*
 * Runs the DRS client with no host. Each plug-in is initialized and started in array order. Then
 * the factory from DRSFactoryManager is initialized with the registry address, service id, group
 * and version from drs.properties on the classpath. The client creates two C-dcn groups and takes
 * one ECIF id through register, query, change, query and destroy. It also registers two mobile ids
 * in one batch and prints mapping counts and node roles. A final query shows the DRSException
 * raised after destroy, and the plug-ins are shut down in the same order before the JVM exits.
 */
package cn.valbetor.edsp.example;

import cn.valbetor.edsp.component.rpc.plugin.RPCCorePlugin;
import cn.valbetor.edsp.microcore.plugin.IPlugin;
import cn.valbetor.edsp.midware.base.BasePlugin;
import cn.valbetor.edsp.midware.drs.api.DrsPlugin;
import cn.valbetor.edsp.midware.drs.api.impl.DrsImplPlugin;
import cn.valbetor.edsp.midware.drs.api.server.DRSFactoryManager;
import cn.valbetor.edsp.midware.drs.api.server.IDRSClient;
import cn.valbetor.edsp.midware.drs.api.server.IDRSFactory;
import cn.valbetor.edsp.midware.drs.common.DRSConstant;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.rpc.rt.transport.RPCTransportPlugin;

import java.io.InputStream;
import java.util.Properties;

/**
 * Does the host's part: creates the plug-ins, initializes and starts each one. Then it uses the
 * DRS client against the DRS server found through the registry named in drs.properties.
 */
public class DrsClientExample {

	public static void main(String[] args) throws Exception {
		// The base and RPC plug-ins come before the DRS ones, and the loop starts them in this
		// array order.
		IPlugin[] plugins = { new BasePlugin(), new RPCCorePlugin(), new RPCTransportPlugin(), new DrsPlugin(),
				new DrsImplPlugin() };
		for (IPlugin plugin : plugins) {
			// The initPlugin result is only printed; startupPlugin runs whether it returned true
			// or false.
			boolean initialized = plugin.initPlugin();
			plugin.startupPlugin();
			System.out.println(plugin.getClass().getSimpleName() + " initialized: " + initialized + ", started");
		}

		Properties conf = new Properties();
		try (InputStream in = DrsClientExample.class.getClassLoader().getResourceAsStream("drs.properties")) {
			conf.load(in);
		}
		IDRSFactory factory = DRSFactoryManager.getInstance().getFactory();
		factory.init(conf.getProperty(DRSConstant.REGISTRYADDR), conf.getProperty(DRSConstant.SERVICEID),
				conf.getProperty(DRSConstant.GROUP), conf.getProperty(DRSConstant.VERSION), null);
		IDRSClient client = factory.getDRSClient();

		// Ids come back comma-joined; created[1] is the target of the change below, so at least
		// two groups must be created.
		String[] created = client.createDCN(DRSConstant.DCN_C, "2").split(",");
		print("createDCN(C-dcn, 2)", String.join(",", created));
		print("registryDCNByECIF(E0001)", client.registryDCNByECIF("E0001"));
		print("queryDCNByECIF(E0001)", client.queryDCNByECIF("E0001"));
		print("batchRegistryDCNByMobile", client.batchRegistryDCNByMobile(new String[] { "13800000001", "13800000002" }));
		print("changeDCNByECIF(E0001, " + created[1] + ")", client.changeDCNByECIF("E0001", created[1]));
		print("queryDCNByECIF(E0001)", client.queryDCNByECIF("E0001"));
		print("getCDCN mapping counts", client.getCDCN().stream().map(d -> d.getDcnID() + "=" + d.getMappingCounts()).toList());
		print("getNodeRoleObject", client.getNodeRoleObject());
		print("destroyDCNByECIF(E0001)", client.destroyDCNByECIF("E0001"));
		// The id no longer has a mapping, so the query throws and the message is printed in place
		// of a result.
		try {
			client.queryDCNByECIF("E0001");
		} catch (DRSException e) {
			print("queryDCNByECIF(E0001) after destroy", e.getMessage());
		}

		// Shut down in start order, not in reverse.
		for (IPlugin plugin : plugins) {
			plugin.shutdownPlugin();
		}
		System.exit(0);
	}

	private static void print(String call, Object result) {
		System.out.println(call + " -> " + result);
	}
}
