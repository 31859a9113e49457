/*
 * Checks the consumer filter chain against one tcp TestProvider named "p". One invoker holds four
 * direct references to it, one per group. Each group's limits are set as parameters on the
 * provider address: none for trace, qps=2 per 10000 ms for qps, qps=1 with interval 0 and timeout
 * 100 for rate, and activeLimit=1 for active. The tests fix the activation order of consumer
 * filters and the trace records written to stderr. They also fix how each limiter refuses: qps
 * yields a null result, rate a timeout cause and active a FilterException cause.
 */
package cn.valbetor.edsp.component.rpc.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.rpc.TestProvider;
import cn.valbetor.edsp.component.rpc.common.ActiveCounts;
import cn.valbetor.edsp.component.rpc.common.exception.FilterException;
import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.filter.IFilter;
import cn.valbetor.edsp.component.rpc.config.ReferenceConfig;
import cn.valbetor.edsp.component.rpc.invoker.AccessId;
import cn.valbetor.edsp.component.rpc.invoker.RPCInvoker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.Test;

public class FilterTest {

	/**
	 * Shared by all tests. lastHeader keeps the header of the last request, whichever test sent
	 * it.
	 */
	private static TestProvider provider;

	private static RPCInvoker invoker;

	@BeforeClass
	public static void start() throws Exception {
		provider = new TestProvider("tcp", "p");
		invoker = new RPCInvoker(null, Arrays.asList(direct("trace", ""), direct("qps", "qps=2&qps_interval=10000"),
				direct("rate", "qps=1&qps_interval=0&timeout=100"), direct("active", "activeLimit=1")));
	}

	/** A reference to group by direct connection, the limits set on the provider address. */
	private static ReferenceConfig direct(String group, String limits) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("directConn", "true");
		// Limits follow the group. For "trace" the empty string leaves a trailing "&" in the
		// address.
		params.put("directConnAddr", "tcp://127.0.0.1:" + provider.port + "/svc?group=" + group + "&" + limits);
		return new ReferenceConfig("svc", group, "1.0", params);
	}

	private static Object call(String group, String data) throws Throwable {
		return invoker.invoker(new AccessId("svc", group, "1.0"), data);
	}

	/**
	 * Returns the cause of the RpcException. A call that succeeds fails the test with an
	 * AssertionError, and any other exception propagates.
	 */
	private static Throwable refusal(String group, String data) throws Throwable {
		try {
			call(group, data);
		} catch (RpcException e) {
			return e.getCause();
		}
		throw new AssertionError("not refused");
	}

	@Test
	public void consumerFiltersRunInActivationOrder() {
		List<String> names = new ArrayList<String>();
		// getExtensions("consumer") returns the filters in the order the chain runs them, which
		// the assertion pins down.
		for (Object filter : ExtensionLoader.getExtensionLoader(IFilter.class).getExtensions("consumer")) {
			names.add(filter.getClass().getSimpleName());
		}
		assertEquals(Arrays.asList("FirstFilter", "ClientTraceFilter", "QPSLimiteFilter", "RateLimiteFilter",
				"ActiveLimitFilter", "ClientHandlerFilter"), names);
	}

	@Test
	public void clientTraceFilterWritesSendAndReceiveRecords() throws Throwable {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// stderr is swapped to capture the trace records and restored in finally, even when the
		// call fails.
		System.setErr(new PrintStream(out, true));
		try {
			assertEquals("p:hi", call("trace", "hi"));
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString(), out.toString().contains("\"type\":\"CS\""));
		assertTrue(out.toString(), out.toString().contains("\"type\":\"CR\""));
		// The header the provider received must carry pSpanId "1", set on the consumer side.
		assertEquals("1", provider.lastHeader.get("pSpanId"));
	}

	@Test
	public void qpsLimiteFilterRefusesCallsPastTheRate() throws Throwable {
		assertEquals("p:1", call("qps", "1"));
		assertEquals("p:2", call("qps", "2"));
		// The third call inside the 10 s window is not raised as an error. Its result comes back
		// as null.
		assertNull(call("qps", "3"));
	}

	@Test
	public void rateLimiteFilterRefusesCallsPastTheRate() throws Throwable {
		assertEquals("p:1", call("rate", "1"));
		// With qps_interval=0 and a 100 ms timeout, a second call 5 ms later is refused with an
		// RPCTimeoutException cause.
		Thread.sleep(5);
		assertTrue(refusal("rate", "2") instanceof RPCTimeoutException);
	}

	@Test
	public void activeLimitFilterRefusesPastItsConcurrencyUntilCallsFinish() throws Throwable {
		// The "slow" reply is held for 500 ms, so this call keeps the one slot that activeLimit=1
		// allows.
		CompletableFuture<Object> slow = CompletableFuture.supplyAsync(() -> {
			try {
				return call("active", "slow");
			} catch (Throwable e) {
				return e;
			}
		});
		// The active count is keyed "service_group", here "svc_active".
		while (ActiveCounts.getActive("svc_active") == 0) {
			Thread.sleep(10);
		}
		assertTrue(refusal("active", "2") instanceof FilterException);
		// a refused call must not free the slot the slow call holds
		assertTrue(refusal("active", "3") instanceof FilterException);
		// get waits for the slow call. Once it finishes, its slot is free and call "4" passes.
		assertEquals("p:slow", slow.get());
		assertEquals("p:4", call("active", "4"));
	}
}
