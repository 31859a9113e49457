/*
 * Sends RPC requests to one host and port over a fixed-size pool of Netty channels. The
 * constructor picks the protocol codec and serializer by name from the URL, then builds a
 * bootstrap and wraps it in a pool. Every new pooled channel gets the same codec setup and the
 * same shared handler. In send, the service headers are added, a channel is acquired, and a future
 * is registered under the request id before the write. The caller then blocks on that future until
 * the handler completes it or the call timeout passes.
 */
package cn.valbetor.edsp.component.rpc.client;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.rpc.client.defaultClient.NettyClientChannelHandler;
import cn.valbetor.edsp.component.rpc.client.defaultClient.RPCFuture;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.protocol.Protocol;
import cn.valbetor.edsp.component.rpc.common.serialize.Serializer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.pool.ChannelHealthChecker;
import io.netty.channel.pool.ChannelPool;
import io.netty.channel.pool.ChannelPoolHandler;
import io.netty.channel.pool.FixedChannelPool;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyPoolRPCClient {
    private Bootstrap bootstrap;
    private EventLoopGroup worker;
    private URL url;
    private Protocol<Object, Object> protocol;
    private Serializer serializer;
    /**
     * One instance serves every pooled channel, which is why its class must be sharable.
     */
    private NettyClientChannelHandler channelHandler;

    private ChannelPool channelPool;

    public NettyPoolRPCClient(URL url) {
        this.url = url;
        bootstrap = new Bootstrap();
        worker = new NioEventLoopGroup();
        // The protocol extension is chosen by the URL's protocol name; the serializer by the
        // serializer_name parameter or its enum default.
        protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension(url.getProtocol());
        serializer = ExtensionLoader.getExtensionLoader(Serializer.class).getExtension(
                url.getParameter(RPCParamType.serializer_name.getName(), RPCParamType.serializer_name.getValue()));
        channelHandler = new NettyClientChannelHandler(protocol, serializer);

        // The remote address is fixed here, so every channel the pool creates connects to the same
        // host and port, with a 200 ms connect timeout.
        bootstrap.group(worker)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 200)
                .remoteAddress(url.getHost(), url.getPort());

        // Pool settings: health check on channel activity, acquire fails after waiting 200 ms, at
        // most 10 connections, at most 20 pending acquires, and health is checked again on
        // release.
        channelPool = new FixedChannelPool(bootstrap, new ChannelPoolHandler() {
            public void channelReleased(Channel ch) throws Exception {

            }

            public void channelAcquired(Channel ch) throws Exception {

            }

            // The pool installs its own initializer in place of the bootstrap's handler, so the
            // codec and the handler go into each new channel here.
            public void channelCreated(Channel ch) throws Exception {
                protocol.init(ch.pipeline(), false);
                ch.pipeline().addLast("netty_channel_handler", channelHandler);
            }
        }, ChannelHealthChecker.ACTIVE, FixedChannelPool.AcquireTimeoutAction.FAIL, 200L, 10, 20, true);
    }

    /**
     * The pool is closed before the event loop group is shut down. Any exception is rethrown
     * wrapped in RuntimeException.
     */
    public void close() {
        try {
            channelPool.close();
            worker.shutdownGracefully();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public RPCResponse send(RPCRequest request) throws Exception {
        try {
            request.addHeader(RPCParamType.service_id.getName(), url.getPath());
            request.addHeader(RPCParamType.service_version.getName(),
                    url.getParameter(RPCParamType.service_version.getName(), RPCParamType.service_version.getValue()));
            request.addHeader(RPCParamType.service_group.getName(),
                    url.getParameter(RPCParamType.service_group.getName(), RPCParamType.service_group.getValue()));

            // Blocks until a channel is free; a failed acquire, including the 200 ms timeout,
            // surfaces here as an exception.
            Channel channel = channelPool.acquire().get();

            // Registering the future before sending lets the handler's start and received calls
            // find it by request id; a reply that arrives earlier would be dropped.
            RPCFuture future = new RPCFuture(request, url.getParameter(RPCParamType.call_timeout.getName(),
                    RPCParamType.call_timeout.getIntValue()));

            // When sync_send is true, the write must finish before the wait for the reply starts.
            channelHandler.send(channel, request,
                    url.getParameter(RPCParamType.sync_send.getName(), RPCParamType.sync_send.getBooleanValue()));
            try {
                return future.get();
            } finally {
                // The channel goes back to the pool only once the reply is in.
                channelPool.release(channel);
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
