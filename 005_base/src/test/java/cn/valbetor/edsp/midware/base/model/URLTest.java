package cn.valbetor.edsp.midware.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class URLTest {

	@Test
	public void valueOfRoundTripsThroughToFullString() {
		URL url = URL.valueOf("edsp://127.0.0.1:35201/svc?group=g&version=1.0");
		assertEquals("edsp", url.getProtocol());
		assertEquals("127.0.0.1", url.getHost());
		assertEquals(35201, url.getPort());
		assertEquals("svc", url.getPath());
		assertEquals("127.0.0.1:35201", url.getAddress());
		assertEquals("edsp://127.0.0.1:35201/svc?group=g&version=1.0", url.toFullString());
		assertEquals(url, URL.valueOf(url.toFullString()));

		URL nested = url.addParameter("ref", "provider://10.0.0.1:0/svc?pid=1&group=g");
		assertEquals(nested, URL.valueOf(nested.toFullString()));
		assertEquals("", URL.valueOf("127.0.0.1:35201").getProtocol());
	}

	@Test
	public void getParameterFallsBackToTheDefaultOfEachType() {
		URL url = URL.valueOf("edsp://h:1/svc?n=7&l=9&b=true&s=x&e=");
		assertEquals(7, url.getParameter("n", 1));
		assertEquals(9L, url.getParameter("l", 1L));
		assertTrue(url.getParameter("b", false));
		assertEquals("x", url.getParameter("s", "d"));
		assertEquals(3, url.getParameter("absent", 3));
		assertEquals(4L, url.getParameter("absent", 4L));
		assertTrue(url.getParameter("absent", true));
		assertEquals("d", url.getParameter("e", "d"));
		assertNull(url.getParameter("absent"));
	}

	@Test
	public void serviceKeyJoinsPathGroupAndVersion() {
		assertEquals("svc_g_1.0", URL.valueOf("edsp://h:1/svc?group=g&version=1.0").getServiceKey());
		assertEquals("svc_1.0", URL.valueOf("edsp://h:1/svc?version=1.0").getServiceKey());
	}

	@Test
	public void addParameterAndSettersReturnANewURL() {
		URL url = URL.valueOf("edsp://h:1/svc");
		URL added = url.addParameter("k", "v");
		assertEquals("v", added.getParameter("k"));
		assertNull(url.getParameter("k"));
		assertFalse(url.equals(added));
		assertEquals("other:2", url.setAddress("other:2").getAddress());
		assertEquals("h:1", url.getAddress());
	}
}
