/*
 * Runs RPCInvoker end to end: a TestingServer gives an in-process ZooKeeper, and two TestProviders
 * answer on tcp and http. A ZookeeperRegistry session separate from the consumer registers both
 * providers as their own JVM would, under groups g and h. The shared invoker resolves g and h
 * through the registry and reaches group d by direct connection. Later tests build their own
 * providers and invokers. They check refresh, destroy, and the closing of a connection when its
 * provider leaves the registry. The last tests use ConsumerRegistryService, FilterUtil and
 * NettyPoolRPCClient directly.
 */
package cn.valbetor.edsp.component.rpc.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.TestProvider;
import cn.valbetor.edsp.component.rpc.client.NettyPoolRPCClient;
import cn.valbetor.edsp.component.rpc.common.config.RegistryConfig;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.filter.FilterUtil;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.filter.ClientTraceFilter;
import cn.valbetor.edsp.component.rpc.filter.FirstFilter;
import cn.valbetor.edsp.component.rpc.registry.ConsumerRegistryService;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.spi.impl.ZookeeperRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.curator.test.TestingServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class RPCInvokerTest {

	/**
	 * Named "tcp" and "http", so each reply is prefixed with the protocol that served it.
	 */
	private static TestProvider tcp;

	private static TestProvider http;

	private static RPCInvoker invoker;

	private static List<ReferenceConfig> references;

	/**
	 * Kept so later tests can open their own registry sessions on the same server.
	 */
	private static URL registryUrl;

	@BeforeClass
	public static void start() throws Exception {
		// true starts the server at once, on a port it picks.
		TestingServer zookeeper = new TestingServer(true);
		tcp = new TestProvider("tcp", "tcp");
		http = new TestProvider("http", "http");
		// The protocol "zookeeper" is not one of the values ConsumerRegistryService rejects, so
		// the same URL also serves the listSubscribe test.
		registryUrl = new URL("zookeeper", "127.0.0.1", zookeeper.getPort());
		// the providers' own registry session, as their JVM would hold it
		ZookeeperRegistry providers = new ZookeeperRegistry(registryUrl);
		// Registered under category=providers with the group and version the consumer references
		// use, tcp as edsp and http as http.
		providers.register(URL.valueOf("edsp://127.0.0.1:" + tcp.port + "/svc?category=providers&group=g&version=1.0"));
		providers.register(URL.valueOf("http://127.0.0.1:" + http.port + "/svc?category=providers&group=h&version=1.0"));

		Map<String, String> params = new HashMap<String, String>();
		// Removes ClientTraceFilter from group g's reference. rmFiltersLeavesTheNamedFilterOut
		// checks the effect.
		params.put("rmFilters", "ClientTraceFilter");
		// The list is kept so the refresh test can extend it and then restore it.
		references = new ArrayList<ReferenceConfig>(Arrays.asList(new ReferenceConfig("svc", "g", "1.0", params),
				new ReferenceConfig("svc", "h", "1.0"), direct("d", tcp.port)));
		invoker = new RPCInvoker(new RegistryConfig(registryUrl), references);
	}

	private static ReferenceConfig direct(String group, int port) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("directConn", "true");
		// A bare address with no group or version parameters.
		params.put("directConnAddr", "tcp://127.0.0.1:" + port);
		return new ReferenceConfig("svc", group, "1.0", params);
	}

	@Test
	public void callsTheProviderFoundInTheRegistryAndByDirectConnection() throws Throwable {
		assertEquals("tcp:hi", invoker.invoker(new AccessId("svc", "g", "1.0"), "hi"));
		assertEquals("tcp:hi", invoker.invoker(new AccessId("svc", "d", "1.0"), "hi"));
		// Version "*" still reaches the tcp provider, and the response data comes back as the
		// String "tcp:hi".
		RPCResponse response = invoker.invokeForResponse(new AccessId("svc", "g", "*"), "hi", null);
		assertEquals("200", response.getHeader("code"));
		assertEquals("tcp:hi", response.getData());
	}

	@Test
	public void callsAnHttpProvider() throws Throwable {
		assertEquals("http:hi", invoker.invoker(new AccessId("svc", "h", "1.0"), "hi"));
	}

	@Test
	public void aProvidersErrorIsRaisedWithItsDescription() {
		try {
			// Data starting with "fail" makes the provider answer code 632 with "tcp failed" as
			// its description. The description becomes the cause's message.
			invoker.invoker(new AccessId("svc", "d", "1.0"), "fail");
			fail();
		} catch (Throwable expected) {
			assertEquals("tcp failed", expected.getCause().getMessage());
		}
	}

	@Test
	public void refreshAddsAndDropsReferences() throws Throwable {
		// Refreshing with one more reference makes group n callable. Refreshing back to the
		// original list must drop n with an InvokerException and leave d working.
		List<ReferenceConfig> more = new ArrayList<ReferenceConfig>(references);
		more.add(direct("n", tcp.port));
		invoker.refresh(more);
		assertEquals("tcp:hi", invoker.invoker(new AccessId("svc", "n", "1.0"), "hi"));
		invoker.refresh(references);
		try {
			invoker.invoker(new AccessId("svc", "n", "1.0"), "hi");
			fail();
		} catch (InvokerException expected) {
		}
		assertEquals("tcp:hi", invoker.invoker(new AccessId("svc", "d", "1.0"), "hi"));
	}

	@Test
	public void destroyEndsTheReferencesAndClosesTheirConnections() throws Throwable {
		// A provider of its own, so closing it after the check leaves the shared ones running.
		TestProvider own = new TestProvider("tcp", "own");
		RPCInvoker other = new RPCInvoker(null, Arrays.asList(direct("x", own.port)));
		assertEquals("own:hi", other.invoker(new AccessId("svc", "x", "1.0"), "hi"));
		// After destroy a call must fail with RpcException, and the provider's open connection
		// count must fall to zero.
		other.destroy();
		try {
			other.invoker(new AccessId("svc", "x", "1.0"), "hi");
			fail();
		} catch (RpcException expected) {
		}
		assertConnectionsClosed(own);
	}

	@Test
	public void aProviderThatLeavesTheRegistryHasItsConnectionClosed() throws Throwable {
		TestProvider own = new TestProvider("tcp", "left");
		URL provider = URL.valueOf("edsp://127.0.0.1:" + own.port + "/svc?category=providers&group=left&version=1.0");
		ZookeeperRegistry registry = new ZookeeperRegistry(registryUrl);
		registry.register(provider);
		RPCInvoker other = new RPCInvoker(new RegistryConfig(registryUrl), Arrays.asList(new ReferenceConfig("svc", "left", "1.0")));
		assertEquals("left:hi", other.invoker(new AccessId("svc", "left", "1.0"), "hi"));
		// Unregistering through the providers' session notifies the consumer. The test expects it
		// to close its connection to this provider.
		registry.unregister(provider);
		assertConnectionsClosed(own);
	}

	private static void assertConnectionsClosed(TestProvider provider) throws Exception {
		// Connections close asynchronously, so the count is polled every 50 ms for at most 3 s
		// before asserting. The provider's event loop is shut down afterwards.
		long end = System.currentTimeMillis() + 3000;
		while (provider.connections.get() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(0, provider.connections.get());
		provider.close();
	}

	@Test
	public void listSubscribeReturnsTheProvidersOfEveryUrl() {
		ConsumerRegistryService registry = new ConsumerRegistryService(registryUrl);
		// Looks up each consumer URL, one for g and one for h, and subscribes it with a no-op
		// listener. Each group has one registered provider, so two come back.
		List<URL> providers = registry.subscribe(Arrays.asList(URL.valueOf("consumer://127.0.0.1/svc?group=g&version=1.0"),
				URL.valueOf("consumer://127.0.0.1/svc?group=h&version=1.0")), urls -> {
				});
		assertEquals(2, providers.size());
	}

	@Test
	public void rmFiltersLeavesTheNamedFilterOut() {
		// FilterUtil.getFilters is read statically, and the test expects ClientTraceFilter to be
		// missing while FirstFilter stays.
		assertNull(FilterUtil.getFilters().getFilter(ClientTraceFilter.class));
		assertNotNull(FilterUtil.getFilters().getFilter(FirstFilter.class));
	}

	@Test
	public void nettyPoolRPCClientSendsAndGetsTheReply() throws Exception {
		// Uses the client with no invoker or filters. The provider's lastHeader shows the
		// serviceId "svc" taken from the URL path. The client is closed in finally.
		NettyPoolRPCClient client = new NettyPoolRPCClient(URL.valueOf("tcp://127.0.0.1:" + tcp.port + "/svc?group=g&version=1.0"));
		try {
			RPCRequest request = new RPCRequest();
			request.setData("hi");
			assertEquals("tcp:hi", client.send(request).getData());
			assertEquals("svc", tcp.lastHeader.get("serviceId"));
		} finally {
			client.close();
		}
	}
}
