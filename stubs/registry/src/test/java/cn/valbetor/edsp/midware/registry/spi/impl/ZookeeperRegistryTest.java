package cn.valbetor.edsp.midware.registry.spi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;
import cn.valbetor.edsp.midware.registry.api.RegistryService;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.test.TestingServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ZookeeperRegistryTest {

	private TestingServer server;

	private URL registryUrl;

	private final URL provider = URL.valueOf("edsp://10.0.0.1:35201/svc?group=g1&version=1.0&serializer=string");

	private final URL subscription = URL.valueOf("consumer://10.0.0.2:0/svc?category=providers&group=*&version=*");

	@Before
	public void setUp() throws Exception {
		server = new TestingServer();
		registryUrl = new URL("zookeeper", "127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void providerReachesSubscriberOnAnotherRegistry() throws Exception {
		IRegistryFactory factoryB = (IRegistryFactory) ExtensionUtil.getExtensionPointImpl("registry.registryFactory", "registry.registryFactory.zookeeper");
		RegistryService providerSide = factoryB.getRegistry(registryUrl);
		assertSame(providerSide, factoryB.getRegistry(registryUrl));
		RegistryService consumerSide = ExtensionLoader.getExtensionLoader(IRegistryFactory.class).getExtension("zookeeper")
				.getRegistry(registryUrl.setHost("localhost"));
		Listener listener = new Listener();
		consumerSide.subscribe(subscription, listener);
		listener.await(Collections.singletonList(subscription.setProtocol("empty")));

		providerSide.register(provider);
		listener.await(Collections.singletonList(provider));
		providerSide.unregister(provider);
		listener.await(Collections.singletonList(subscription.setProtocol("empty")));

		providerSide.register(provider);
		listener.await(Collections.singletonList(provider));
		providerSide.destroy();
		listener.await(Collections.singletonList(subscription.setProtocol("empty")));

		// unsubscribed: a later change reaches a new subscriber of that client only
		consumerSide.unsubscribe(subscription, listener);
		listener.queue.clear();
		Listener other = new Listener();
		consumerSide.subscribe(subscription, other);
		RegistryService again = factoryB.getRegistry(registryUrl);
		again.register(provider);
		other.await(Collections.singletonList(provider));
		assertNull(listener.queue.poll(500, TimeUnit.MILLISECONDS));
		again.destroy();
		consumerSide.destroy();
	}

	@Test
	public void categoriesStayApart() throws Exception {
		RegistryService registry = new ZookeeperRegistryFactory().getRegistry(registryUrl);
		URL configurator = URL.valueOf("override://0.0.0.0/svc?category=configurators&group=g1&version=1.0&weight=5");
		URL router = URL.valueOf("route://0.0.0.0/svc?category=routers&group=g1&version=1.0&router_ip=10.0.0.2");
		registry.register(provider);
		registry.register(configurator);
		registry.register(router);

		Listener providers = new Listener();
		registry.subscribe(subscription, providers);
		providers.await(Collections.singletonList(provider));
		Listener routers = new Listener();
		registry.subscribe(subscription.addParameter("category", "routers"), routers);
		routers.await(Collections.singletonList(router));
		registry.destroy();
	}

	@Test
	public void lookupReturnsWhatIsRegisteredNow() {
		RegistryService registry = new ZookeeperRegistryFactory().getRegistry(registryUrl);
		URL second = provider.setHost("10.0.0.3");
		registry.register(provider);
		registry.register(second);
		assertEquals(2, registry.lookup(subscription).size());
		assertEquals(Collections.emptyList(), registry.lookup(subscription.addParameter("group", "g2")));

		registry.unregister(provider);
		assertEquals(Arrays.asList(second), registry.lookup(subscription.addParameter("version", "1.0")));
		registry.destroy();
	}

	private static class Listener implements NotifyListener {

		final BlockingQueue<List<URL>> queue = new LinkedBlockingQueue<List<URL>>();

		@Override
		public void notify(List<URL> urls) {
			queue.add(urls);
		}

		/**
		 * Waits for a notification of exactly these URLs; earlier ones are passed over.
		 */
		void await(List<URL> expected) throws InterruptedException {
			List<URL> urls;
			do {
				urls = queue.poll(10, TimeUnit.SECONDS);
			} while (urls != null && !expected.equals(urls));
			assertEquals(expected, urls);
		}
	}
}
