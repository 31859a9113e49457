package cn.valbetor.edsp.midware.base.spi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.spi.IThreadPoolFactory;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolFactoryTest {

	private static IThreadPoolFactory factory(String id) {
		return (IThreadPoolFactory) ExtensionUtil.getExtensionPointImpl(IThreadPoolFactory.POINT, IThreadPoolFactory.POINT + "." + id);
	}

	@Test
	public void declaredFactoriesRunTasks() throws Exception {
		for (String id : new String[] { "cached", "limited" }) {
			ThreadPoolExecutor executor = factory(id).createExecutor(URL.valueOf("edsp://h:1/svc?threadName=t-" + id));
			assertEquals(Integer.valueOf(42), executor.submit(() -> 42).get(5, TimeUnit.SECONDS));
			executor.shutdown();
		}
	}

	@Test
	public void unknownIdGivesNullAndAdditionalListHoldsEveryDeclaredClass() {
		assertNull(factory("none"));
		List<Object> all = ExtensionUtil.getAdditionalExtensionImpl(IThreadPoolFactory.POINT);
		assertTrue(all.stream().anyMatch(f -> f instanceof CachedThreadPoolFactory));
		assertTrue(all.stream().anyMatch(f -> f instanceof LimitedThreadPoolFactory));
	}

	@Test
	public void limitedPoolWithAFullQueueRejects() throws Exception {
		ThreadPoolExecutor executor = factory("limited")
				.createExecutor(URL.valueOf("edsp://h:1/svc?threadName=busy&minThread=1&maxThread=1&queues=1"));
		CountDownLatch release = new CountDownLatch(1);
		try {
			executor.execute(() -> await(release));
			executor.execute(() -> await(release));
			executor.execute(() -> await(release));
			fail("a full pool must reject");
		} catch (RejectedExecutionException e) {
			assertTrue(e.getMessage().contains("busy"));
		} finally {
			release.countDown();
			executor.shutdown();
		}
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
