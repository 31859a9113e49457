/*
 * Checks that URL.valueOf splits a string into protocol, host, port, path and parameters, and that
 * toFullString output parses back to an equal URL.
 */
package cn.valbetor.edsp.midware.base.model;

import static org.junit.Assert.assertEquals;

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

		// This value holds its own "://", "?" and "&", which the round trip must not read as
		// separators of the outer URL.
		URL nested = url.addParameter("ref", "provider://10.0.0.1:0/svc?pid=1&group=g");
		assertEquals(nested, URL.valueOf(nested.toFullString()));
		// With no scheme part, the protocol is the empty string, not null.
		assertEquals("", URL.valueOf("127.0.0.1:35201").getProtocol());
	}
}
