/*
 * Drives the cluster layer through real calls and through LeastActiveLoadBalance on its own. Two
 * tcp TestProviders, "A" and "B", prefix each reply with their name, so a reply tells which
 * provider served it. A third port is freed and left with nothing listening. Four references share
 * service "svc" and differ only by group. Each group pairs an HA strategy with a load balance over
 * chosen ports: rr and la over A and B, fo and ff over the dead port and then A. The last tests
 * build stub Referers to check weighted draws and selection while the list shrinks.
 */
package cn.valbetor.edsp.component.rpc.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.TestProvider;
import cn.valbetor.edsp.component.rpc.cluster.loadbalance.LeastActiveLoadBalance;
import cn.valbetor.edsp.component.rpc.cluster.router.RouterFactory;
import cn.valbetor.edsp.component.rpc.common.JvmActiveCounts;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.invoker.AccessId;
import cn.valbetor.edsp.component.rpc.invoker.RPCInvoker;
import cn.valbetor.edsp.midware.base.model.URL;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClusterTest {

	/**
	 * Built once and shared by all tests, so round-robin positions and active counts carry over
	 * between tests.
	 */
	private static RPCInvoker invoker;

	private static int portA;

	private static int portB;

	@BeforeClass
	public static void start() throws Exception {
		portA = new TestProvider("tcp", "A").port;
		portB = new TestProvider("tcp", "B").port;
		int dead;
		// Closed at the end of the try, so calls to this port cannot connect to a TestProvider.
		try (ServerSocket socket = new ServerSocket(0)) {
			dead = socket.getLocalPort();
		}
		invoker = new RPCInvoker(null, Arrays.asList(direct("rr", "failfast", "roundrobin", portA, portB),
				direct("la", "failfast", "leastactive", portA, portB), direct("fo", "failover", "roundrobin", dead, portA),
				direct("ff", "failfast", "roundrobin", dead, portA)));
	}

	private static ReferenceConfig direct(String group, String haStrategy, String loadbalance, int... ports) {
		StringBuilder addr = new StringBuilder();
		for (int port : ports) {
			addr.append(addr.length() == 0 ? "" : ",").append("tcp://127.0.0.1:" + port + "/svc?lazyInit=true&group=" + group);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("directConn", "true");
		params.put("directConnAddr", addr.toString());
		params.put("haStrategy", haStrategy);
		params.put("loadbalance", loadbalance);
		return new ReferenceConfig("svc", group, "1.0", params);
	}

	private static Object call(String group, String data) throws Throwable {
		return invoker.invoker(new AccessId("svc", group, "1.0"), data);
	}

	@Test
	public void failoverRetriesAnotherProviderAndFailfastDoesNot() throws Throwable {
		// Round robin over the dead port and A puts one of two calls on the dead port. The test
		// expects failover to retry it on A, so both replies are "A:x".
		for (int i = 0; i < 2; i++) {
			assertEquals("A:x", call("fo", "x"));
		}
		// For ff the same round robin fails exactly one of the two calls with an RpcException,
		// because failfast does not retry.
		int failed = 0;
		for (int i = 0; i < 2; i++) {
			try {
				assertEquals("A:x", call("ff", "x"));
			} catch (RpcException e) {
				failed++;
			}
		}
		assertEquals(1, failed);
	}

	@Test
	public void failoverWithARetryOfZeroRaisesItsOwnError() throws Throwable {
		// Copies the parameters of a one-provider failover reference and adds retry=0. A separate
		// invoker holding only that reference is then built from them.
		Map<String, String> params = new HashMap<String, String>(direct("f0", "failover", "roundrobin", portA).getUrl().getParameters());
		params.put("retry", "0");
		RPCInvoker none = new RPCInvoker(null, Arrays.asList(new ReferenceConfig("svc", "f0", "1.0", params)));
		try {
			none.invoker(new AccessId("svc", "f0", "1.0"), "x");
			fail();
		} catch (RpcException e) {
			// The test expects the cause to come from failover itself, with a message that reports
			// zero retries.
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("重试了：0次"));
		}
	}

	@Test
	public void roundRobinTakesTheProvidersInTurn() throws Throwable {
		// With two providers taken in turn, calls one and three hit the same provider and call two
		// hits the other, e.g. "A:x", "B:x", "A:x".
		Object first = call("rr", "x");
		assertNotEquals(first, call("rr", "x"));
		assertEquals(first, call("rr", "x"));
	}

	@Test
	public void leastActiveAvoidsTheProviderBusyWithACall() throws Throwable {
		// The provider holds a reply to "slow" for 500 ms, so this call keeps one provider busy.
		// The lambda returns a Throwable instead of throwing it.
		CompletableFuture<Object> slow = CompletableFuture.supplyAsync(() -> {
			try {
				return call("la", "slow");
			} catch (Throwable e) {
				return e;
			}
		});
		// Active counts are keyed by "host:port". Spinning until either count is nonzero makes
		// sure the slow call is in flight before the quick calls start.
		while (JvmActiveCounts.getActive("127.0.0.1:" + portA) + JvmActiveCounts.getActive("127.0.0.1:" + portB) == 0) {
			Thread.sleep(10);
		}
		// Both quick calls must go to the idle provider. So they return the same reply, and its
		// first letter, A or B, differs from the slow reply's.
		Object other = call("la", "x");
		assertEquals(other, call("la", "x"));
		assertNotEquals(((String) other).charAt(0), ((String) slow.get()).charAt(0));
	}

	@Test
	public void routerKeepsTheProvidersItsIpAndPortRulesAdmit() {
		List<URL> providers = Arrays.asList(URL.valueOf("tcp://10.0.0.1:1/svc"), URL.valueOf("tcp://10.0.0.2:2/svc"),
				URL.valueOf("tcp://10.0.1.1:2/svc"));
		// router_ip takes a semicolon-separated list and keeps providers whose IP is listed, here
		// the first two. router_port "2;3" keeps the two on port 2. equals also checks that order
		// is kept.
		List<URL> byIp = RouterFactory.createRouter(Arrays.asList(URL.valueOf("routers://0.0.0.0/svc?router_ip=10.0.0.1;10.0.0.2")))
				.route(providers);
		assertEquals(providers.subList(0, 2), byIp);
		List<URL> byPort = RouterFactory.createRouter(Arrays.asList(URL.valueOf("routers://0.0.0.0/svc?router_port=2;3")))
				.route(providers);
		assertEquals(providers.subList(1, 3), byPort);
	}

	/** A referer that, if it leaves, takes itself off the list when its URL is read, as a refresh in between would. */
	private static Referer referer(final List<Referer> list, final URL url, final boolean leaves) {
		// Only getServiceUrl has behaviour. The balancer never calls call on these stubs, which
		// return null.
		Referer referer = new Referer() {
			public URL getServiceUrl() {
				// Removing itself while its URL is read shrinks the list in the middle of a
				// selection.
				if (leaves) {
					list.remove(this);
				}
				return url;
			}

			public void refresh(URL refUrl) {
			}

			public RPCResponse call(RPCRequest request) {
				return null;
			}

			public void destroy() {
			}
		};
		// Added before it is returned, so the list order is the order of creation.
		list.add(referer);
		return referer;
	}

	@Test
	public void leastActiveDrawsAmongEquallyIdleProvidersByWeight() {
		// No stub is active and the weights are 1, 1 and 2, total 4. Over 400 draws the expected
		// counts are 100, 100 and 200.
		List<Referer> list = new ArrayList<Referer>();
		Referer light = referer(list, URL.valueOf("tcp://10.0.1.1:1/svc?weight=1"), false);
		referer(list, URL.valueOf("tcp://10.0.1.2:1/svc?weight=1"), false);
		Referer heavy = referer(list, URL.valueOf("tcp://10.0.1.3:1/svc?weight=2"), false);
		LeastActiveLoadBalance balance = new LeastActiveLoadBalance();
		balance.onRefresh(list);
		Map<Referer, Integer> counts = new HashMap<Referer, Integer>();
		for (int i = 0; i < 400; i++) {
			// merge counts how often each referer is picked.
			counts.merge(balance.doSelect(new RPCRequest()), 1, Integer::sum);
		}
		// A tolerance of 40 either side allows for the random draw.
		assertEquals(100, counts.get(light), 40);
		assertEquals(200, counts.get(heavy), 40);
	}

	@Test
	public void leastActivePicksWithinTheListWhenItShrinksDuringTheSelection() {
		URL busy = URL.valueOf("tcp://10.0.0.1:1/svc");
		// Marks one active call on busy's address and never ends it. In round 0 the kept referer
		// is therefore the busier of the two.
		JvmActiveCounts.beginActiveCounts(busy.getAddress());
		// Selection among equally idle referers is random, so the check is repeated 20 times to
		// cover both draws.
		for (int i = 0; i < 20; i++) {
			LeastActiveLoadBalance balance = new LeastActiveLoadBalance();
			List<Referer> list = new ArrayList<Referer>();
			Referer kept = referer(list, i == 0 ? busy : URL.valueOf("tcp://10.0.0.2:1/svc"), false);
			// This referer removes itself when the balancer reads its URL. The kept one must still
			// be returned, whichever counts the balancer saw.
			referer(list, URL.valueOf("tcp://10.0.0.3:1/svc"), true);
			balance.onRefresh(list);
			assertSame(kept, balance.doSelect(new RPCRequest()));
		}
	}
}
