package cn.valbetor.edsp.component.rpc;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.protocol.Protocol;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A provider stood up in the test JVM as a midware provider answers on the wire: a Netty
 * server that frames with component-common's Protocol (tcp or http) and answers "name:data" with
 * code 200. Data starting with "slow" is answered after 500 ms; data starting with "fail" gets a
 * business error, code 632 with "name failed" as its description.
 */
public class TestProvider {

	private final EventLoopGroup group = new NioEventLoopGroup();

	public final int port;

	/** The header of the last request received. */
	public volatile Map<String, String> lastHeader;

	/** Connections open now. */
	public final AtomicInteger connections = new AtomicInteger();

	@SuppressWarnings("unchecked")
	public TestProvider(String protocolName, final String name) throws InterruptedException {
		final Protocol<Object, Object> protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension(protocolName);
		Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						protocol.init(ch.pipeline(), true);
						ch.pipeline().addLast(new ChannelInboundHandlerAdapter() {
							@Override
							public void channelActive(ChannelHandlerContext ctx) {
								connections.incrementAndGet();
							}

							@Override
							public void channelInactive(ChannelHandlerContext ctx) {
								connections.decrementAndGet();
							}

							@Override
							public void channelRead(final ChannelHandlerContext ctx, Object msg) {
								RPCRequest request = protocol.decodeRequest(msg);
								lastHeader = request.getHeader();
								String data = new String((byte[]) request.getData(), StandardCharsets.UTF_8);
								final RPCResponse response = new RPCResponse(request.getId());
								boolean fails = data.startsWith("fail");
								response.addHeader("code", fails ? "632" : "200");
								response.addHeader("desc", fails ? name + " failed" : "success");
								response.setData((name + ":" + data).getBytes(StandardCharsets.UTF_8));
								ctx.executor().schedule(() -> ctx.writeAndFlush(protocol.encodeResponse(response)),
										data.startsWith("slow") ? 500 : 0, TimeUnit.MILLISECONDS);
							}
						});
					}
				}).bind("127.0.0.1", 0).sync().channel();
		port = ((InetSocketAddress) server.localAddress()).getPort();
	}

	public void close() {
		group.shutdownGracefully();
	}
}
