package cn.valbetor.edsp.component.rpc.common.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProtocolTest {

	/** Writes out of one side's pipeline and into the other's, returning what the other reads. */
	private static Object pass(EmbeddedChannel from, EmbeddedChannel to, Object message) {
		from.writeOutbound(message);
		for (Object chunk; (chunk = from.readOutbound()) != null;) {
			to.writeInbound(chunk);
		}
		return to.readInbound();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void roundTrip(String name) {
		Protocol protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension(name);
		EmbeddedChannel client = new EmbeddedChannel();
		EmbeddedChannel server = new EmbeddedChannel();
		protocol.init(client.pipeline(), false);
		protocol.init(server.pipeline(), true);

		RPCRequest request = new RPCRequest();
		request.addHeader("serviceId", "svc");
		request.addHeader("group", "g");
		request.addHeader("version", "1.0");
		request.setData("hello".getBytes(StandardCharsets.UTF_8));
		RPCRequest received = protocol.decodeRequest(pass(client, server, protocol.encodeRequest(request)));
		assertEquals(request.getId(), received.getId());
		assertEquals("svc", received.getHeader("serviceId"));
		assertEquals("g", received.getHeader("group"));
		assertEquals("1.0", received.getHeader("version"));
		assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), (byte[]) received.getData());

		RPCResponse response = new RPCResponse(received.getId());
		response.addHeader("code", "200");
		response.addHeader("desc", "success");
		response.setData("world".getBytes(StandardCharsets.UTF_8));
		RPCResponse answer = protocol.decodeResponse(pass(server, client, protocol.encodeResponse(response)));
		assertEquals(request.getId(), answer.getRequestId());
		assertEquals("200", answer.getHeader("code"));
		assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), (byte[]) answer.getData());
	}

	@Test
	public void tcpRequestAndResponseCrossThePipeline() {
		roundTrip("tcp");
	}

	@Test
	public void httpRequestAndResponseCrossThePipeline() {
		roundTrip("http");
	}
}
