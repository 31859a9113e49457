/*
 * Integration tests for the DRS client API. An in-process ZooKeeper TestingServer serves as
 * registry, DRSServer starts on a free port, and the factory from DRSFactoryManager is initialized
 * with the same registry, service id, group and version read from drs.properties. Every test uses
 * the shared static factory and the C01 and C02 groups that start creates, so start must run
 * first. The tests cover registering, querying, destroying and changing mappings, DCN management,
 * maintenance, monitoring and client parameter checks. One test checks that concurrent first calls
 * to getDRSClient see the client's services set.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.valbetor.edsp.midware.drs.api.server.DRSFactoryManager;
import cn.valbetor.edsp.midware.drs.api.server.IDRSChange;
import cn.valbetor.edsp.midware.drs.api.server.IDRSClient;
import cn.valbetor.edsp.midware.drs.api.server.IDRSDestroy;
import cn.valbetor.edsp.midware.drs.api.server.IDRSFactory;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMaintain;
import cn.valbetor.edsp.midware.drs.api.server.IDRSManage;
import cn.valbetor.edsp.midware.drs.api.server.IDRSQuery;
import cn.valbetor.edsp.midware.drs.api.server.IDRSRegistry;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSParameterException;
import cn.valbetor.edsp.midware.drs.common.model.DCN;
import cn.valbetor.edsp.midware.drs.common.model.NodeRole;
import cn.valbetor.edsp.midware.drs.server.DRSServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each DRS service through DRSFactoryManager, DRSFactoryImpl and the RPC path (ZooKeeper
 * in-process) to the DRS server stand-in. Customer ids carry C-dcn (created here); the manage tests
 * work on R-dcn and A-dcn only.
 */
public class DRSClientTest {

	/**
	 * Shared by all tests; created in start and closed in stop.
	 */
	private static TestingServer zookeeper;
	private static Properties conf = new Properties();
	/**
	 * DRSServer listens here; the monitor test checks the Active role ends with it.
	 */
	private static int port;
	private static IDRSFactory factory;

	@BeforeClass
	public static void start() throws Exception {
		// The no-argument TestingServer starts at once on its own port, so getPort can be read
		// right after.
		zookeeper = new TestingServer();
		// If drs.properties is not on the test classpath, the stream is null and conf.load throws.
		try (InputStream in = DRSClientTest.class.getClassLoader().getResourceAsStream("drs.properties");
				ServerSocket free = new ServerSocket(0)) {
			conf.load(in);
			// Port 0 lets the OS choose a free port; the socket closes with the try block so
			// DRSServer can bind it next.
			port = free.getLocalPort();
		}
		String registry = "zookeeper://localhost:" + zookeeper.getPort();
		// The server is started against the same registry and service coordinates that the factory
		// gets on the next lines, so calls from the factory reach it.
		DRSServer.start(registry, conf.getProperty("serviceId"), conf.getProperty("group"), conf.getProperty("version"), port);
		factory = DRSFactoryManager.getInstance().getFactory();
		factory.init(registry, conf.getProperty("serviceId"), conf.getProperty("group"), conf.getProperty("version"), null);
		// Two C-dcn groups come back as comma-joined ids; C01 and C02 are then used by query,
		// register, destroy, change and client.
		assertEquals("C01,C02", factory.getManageService().createDCN("C-dcn", "2"));
	}

	@AfterClass
	public static void stop() throws Exception {
		zookeeper.close();
	}

	@Test
	public void query() {
		IDRSQuery query = factory.getQueryService();
		String[] types = { "Ecif", "IDCard", "Mobile", "BankAccount", "BankCard" };
		for (String type : types) {
			// Each of the five id types maps q1 to C02 and q2 to C01, so every typed query below
			// has a known answer.
			factory.getRegistryService().registryDCN(type, "q1", "C02");
			factory.getRegistryService().registryDCN(type, "q2", "C01");
		}
		assertEquals("C02", query.queryDCNByECIF("q1"));
		assertEquals("C02", query.queryDCNByIDCard("q1"));
		assertEquals("C02", query.queryDCNByMobile("q1"));
		assertEquals("C02", query.queryDCNByBankAccount("q1"));
		assertEquals("C02", query.queryDCNByBankCard("q1"));
		// The generic queryDCN takes the type as a string; "Mobile" reaches the same mapping as
		// queryDCNByMobile.
		assertEquals("C01", query.queryDCN("Mobile", "q2"));
		Map<String, String> both = new HashMap<String, String>();
		both.put("q1", "C02");
		both.put("q2", "C01");
		String[] ids = { "q1", "q2" };
		// Batch queries return one id-to-DCN entry for each asked id.
		assertEquals(both, query.batchQueryDCNByECIF(ids));
		assertEquals(both, query.batchQueryDCNByIDCard(ids));
		assertEquals(both, query.batchQueryDCNByMobile(ids));
		assertEquals(both, query.batchQueryDCNByBankAccount(ids));
		assertEquals(both, query.batchQueryDCNByBankCard(ids));
		assertEquals(both, query.batchQueryDCN("Ecif", ids));
		// An id never registered for the type raises DRSException, and its message names the type
		// and the id.
		DRSException e = assertThrows(DRSException.class, () -> query.queryDCNByECIF("never"));
		assertTrue(e.getMessage(), e.getMessage().contains("Ecif[never]未注册DCN"));
	}

	@Test
	public void register() {
		IDRSRegistry registry = factory.getRegistryService();
		// With no DCN given, the service picks one of the C-dcn groups; the pattern accepts C01 or
		// C02.
		String assigned = registry.registryDCNByECIF("r1");
		assertTrue(assigned, assigned.matches("C0[12]"));
		// Registering the same id again must return the DCN it already has.
		assertEquals(assigned, registry.registryDCNByECIF("r1"));
		// With an explicit DCN the call returns "success", not the DCN.
		assertEquals("success", registry.registryDCNByMobile("r2", "C02"));
		assertEquals("C02", factory.getQueryService().queryDCNByMobile("r2"));
		Map<String, String> assignedAll = registry.batchRegistryDCNByIDCard(new String[] { "r3", "r4" });
		// Keys are sorted first so the check does not depend on the returned map's order.
		assertEquals(Arrays.asList("r3", "r4"), assignedAll.keySet().stream().sorted().collect(Collectors.toList()));
		assertEquals(assignedAll.get("r4"), factory.getQueryService().queryDCNByIDCard("r4"));
		// A batch with a given DCN maps every id to that DCN.
		assertEquals(Collections.singletonMap("r5", "C01"), registry.batchRegistryDCNByBankCard(new String[] { "r5" }, "C01"));
		assertEquals("C01", factory.getQueryService().queryDCNByBankCard("r5"));
	}

	@Test
	public void destroy() {
		IDRSDestroy destroy = factory.getDestroyService();
		factory.getRegistryService().batchRegistryDCN("BankAccount", new String[] { "d1", "d2", "d3" }, "C01");
		// Destroy returns the DCN the id was mapped to.
		assertEquals("C01", destroy.destroyDCNByBankAccount("d1"));
		assertEquals(Collections.singletonMap("d2", "C01"), destroy.batchDestroyDCNByBankAccount(new String[] { "d2" }));
		assertThrows(DRSException.class, () -> factory.getQueryService().queryDCNByBankAccount("d1"));
		assertThrows(DRSException.class, () -> factory.getQueryService().queryDCNByBankAccount("d2"));
		// d3 was not destroyed, so its mapping is still there.
		assertEquals("C01", factory.getQueryService().queryDCNByBankAccount("d3"));
	}

	@Test
	public void change() {
		IDRSChange change = factory.getChangeService();
		factory.getRegistryService().batchRegistryDCN("Ecif", new String[] { "c1", "c2", "c3" }, "C01");
		// The change returns the new DCN, and the query on the next line must see it.
		assertEquals("C02", change.changeDCNByECIF("c1", "C02"));
		assertEquals("C02", factory.getQueryService().queryDCNByECIF("c1"));
		Map<String, String> changed = change.batchChangeDCNByECIF(new String[] { "c2", "c3" }, "C02");
		// Only c3 is read from the batch result; c2 is checked through a fresh batch query.
		assertEquals("C02", changed.get("c3"));
		assertEquals("C02", factory.getQueryService().batchQueryDCNByECIF(new String[] { "c2" }).get("c2"));
	}

	@Test
	public void manage() {
		IDRSManage manage = factory.getManageService();
		// Count 2 for R-dcn yields R01,R02, the same pattern as C-dcn in start.
		assertEquals("R01,R02", manage.createDCN("R-dcn", "2"));
		// createDCNByADCN takes the comma-separated ids themselves and returns them.
		assertEquals("A01,A02", manage.createDCNByADCN("A01,A02"));
		assertEquals(Arrays.asList("R01", "R02"), ids(manage.getRDCN()));
		assertEquals(ids(manage.getDCNByType("A-dcn")), ids(manage.getADCN()));
		assertTrue(ids(manage.getCDCN()).containsAll(Arrays.asList("C01", "C02")));
		// getDCN spans every type, so ids from C, R and A groups must all appear in it.
		assertTrue(ids(manage.getDCN()).containsAll(Arrays.asList("C01", "R02", "A01")));
		DCN allocated = manage.allocRDCN();
		assertEquals("R-dcn", allocated.getType());
		assertEquals("available", allocated.getStatus());
		assertEquals("C-dcn", manage.allocCDCN().getType());
		// With both A groups available, allocation by type yields A01.
		assertEquals("A01", manage.allocDCNByType("A-dcn").getDcnID());
		// The id is renamed in place, as the R01,R09 list on the next check shows.
		assertEquals("success", manage.updateDCN("R02", "R09"));
		assertEquals(Arrays.asList("R01", "R09"), ids(manage.getRDCN()));
		assertEquals("success", manage.changeStatus("A01", "unavailable"));
		// get(0) expects A01 to be listed first.
		assertEquals("unavailable", manage.getADCN().get(0).getStatus());
		// A01 is now unavailable, so allocation skips it and returns A02.
		assertEquals("A02", manage.allocADCN().getDcnID());
		assertEquals("success", manage.deleteDCN("A02"));
		// Deleting A02 leaves A01 listed even though it is unavailable.
		assertEquals(Arrays.asList("A01"), ids(manage.getADCN()));
	}

	/**
	 * Keeps list order, so the asserts compare both the ids and their order.
	 */
	private static List<String> ids(List<DCN> dcns) {
		return dcns.stream().map(DCN::getDcnID).collect(Collectors.toList());
	}

	@Test
	public void maintain() {
		IDRSMaintain maintain = factory.getMaintainService();
		assertEquals(conf.getProperty("serviceId"), maintain.getServerConfig().get("serviceId"));
		// The update returns true, and the next getServerConfig must show the new value.
		assertTrue(maintain.updateServerConfig("routeStrategy", "hash"));
		assertEquals("hash", maintain.getServerConfig().get("routeStrategy"));
		// With these arguments, each process-control call must throw DRSException.
		assertThrows(DRSException.class, () -> maintain.startServer("drs", "addr", "user"));
		assertThrows(DRSException.class, () -> maintain.stopServer("drs", "addr", "user"));
		assertThrows(DRSException.class, () -> maintain.restartServer("drs", "addr", "user"));
		assertThrows(DRSException.class, () -> maintain.getServerPID("drs", "addr", "user"));
	}

	@Test
	public void monitor() {
		Map<String, Object> roles = factory.getMonitorService().getNodeRole();
		// Only the one DRSServer from start is registered, so exactly one role is reported.
		assertEquals(1, roles.size());
		String role = roles.keySet().iterator().next();
		// Role keys read Type:host:port, here Active and the port chosen in start.
		assertTrue(role, role.startsWith("Active:") && role.endsWith(":" + port));
		NodeRole active = factory.getMonitorService().getNodeRoleObject().keySet().iterator().next();
		// The NodeRole key's toString must equal the string key from getNodeRole.
		assertEquals(role, active.toString());
	}

	@Test
	public void client() {
		IDRSClient client = factory.getDRSClient();
		// The client's config map, turned into Properties, must equal drs.properties as loaded.
		assertEquals(conf, toProperties(client.getDRSClientConfig()));
		assertEquals(client.registryDCNByECIF("k1"), client.queryDCNByECIF("k1"));
		// An empty or null type, id or DCN, or an empty element in a batch, raises
		// DRSParameterException.
		assertThrows(DRSParameterException.class, () -> client.queryDCN("", "id"));
		assertThrows(DRSParameterException.class, () -> client.registryDCN("Ecif", ""));
		assertThrows(DRSParameterException.class, () -> client.batchQueryDCNByMobile(new String[] { "m", "" }));
		assertThrows(DRSParameterException.class, () -> client.changeDCNByECIF("e", ""));
		assertThrows(DRSParameterException.class, () -> client.destroyDCN(null, "e"));
		assertThrows(DRSParameterException.class, () -> client.getDCNByType(""));
	}

	/**
	 * Two threads ask a fresh factory for its client at once, many times over: neither may get the
	 * client before its services are set.
	 */
	@Test
	public void clientAskedForByTwoThreadsAtOnceHasItsServices() throws Exception {
		// Two threads, so both tasks can be inside getDRSClient at once.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 10000; i++) {
				// A new factory each round, so both threads race on a client that is not built
				// yet.
				DRSFactoryImpl fresh = new DRSFactoryImpl();
				// Each task decrements the counter, then spins until both tasks have arrived,
				// releasing them into getDRSClient together.
				AtomicInteger waiting = new AtomicInteger(2);
				Callable<IDRSQuery> ask = () -> {
					waiting.decrementAndGet();
					while (waiting.get() > 0) {
						Thread.onSpinWait();
					}
					// Reads the client's queryService field directly; null means the client was
					// handed out before its services were set.
					return ((AbstractDRSClient) fresh.getDRSClient()).queryService;
				};
				Future<IDRSQuery> first = pool.submit(ask);
				Future<IDRSQuery> second = pool.submit(ask);
				// get waits for the task and rethrows its failure wrapped in ExecutionException;
				// the run number shows which round failed.
				assertNotNull("run " + i, first.get());
				assertNotNull("run " + i, second.get());
			}
		} finally {
			// Runs even when an assertion fails partway through the loop.
			pool.shutdownNow();
		}
	}

	/**
	 * Copies the map into Properties so it can be compared with conf through equals.
	 */
	private static Properties toProperties(Map<String, String> map) {
		Properties p = new Properties();
		p.putAll(map);
		return p;
	}
}
