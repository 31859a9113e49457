/*
 * Runs the Netty TCP server for RPC traffic. init picks the codec from the URL, creates the boss
 * and worker event loop groups, the connection-limiting channel manager and the request handler.
 * startup builds each accepted connection's pipeline and binds the port. destroy stops listening,
 * closes open connections and the executor, then shuts down both groups. available tracks whether
 * the port is bound, between a successful startup and destroy.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.server.netty;

import cn.valbetor.edsp.component.rpc.codec.api.Codec;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.ThreadPoolUtils;
import cn.valbetor.edsp.component.rpc.rpcx.handler.api.MessageHandler;
import cn.valbetor.edsp.component.rpc.transport.api.AbstractServer;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.spi.IThreadPoolFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

/**
 * Netty TCP server. init must run before startup, because startup uses the bootstrap, event loop
 * groups and handlers that init creates.
 */
public class NettyServer extends AbstractServer {

    private ServerBootstrap bootstrap;

    private EventLoopGroup boss;

    private EventLoopGroup worker;

    private URL protocolUrl;

    private NettyServerChannelManager channelManager;

    private NettyServerChannelHandler channelHandler;

    private boolean available = false;

    /**
     * Set by startup from the bind result; destroy reads its channel, so destroy needs a completed
     * startup.
     */
    private ChannelFuture channelFuture;

    @Override
    public void startup() {
        try {
            // boss accepts connections and worker serves them; childOption settings apply to each
            // accepted connection, option settings to the listening socket, whose backlog holds up
            // to 128 pending connections.
            bootstrap.group(boss, worker).channel(NioServerSocketChannel.class)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 200)
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            // Order matters: the channel manager comes first so that connections
                            // over the limit are closed before the codec or request handler sees
                            // them. The codec then adds its handlers, and the request handler
                            // comes last. Both handler instances are shared by every connection.
                            ch.pipeline().addLast("channel_manager", channelManager);
                            getCodec().init(true, ch.pipeline());
                            ch.pipeline().addLast("netty_channel_handler", channelHandler);

                        }
                    });

            // Uses protocol_port when the URL carries no port. sync() blocks until the bind
            // completes, so available becomes true only once the port is listening.
            this.channelFuture = bootstrap.bind(protocolUrl.getPort(RPCParamType.protocol_port.getIntValue())).sync();
            // Not reached if bind or sync throws, so a failed startup leaves available false.
            available = true;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            // Stops accepting connections first, then closes accepted connections, the executor
            // and the event loops. Any failure is wrapped unchecked and skips the remaining steps.
            channelFuture.channel().close().sync();
            available = false;
            this.channelManager.close();
            this.channelHandler.close();
            boss.shutdownGracefully();
            worker.shutdownGracefully();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public URL getUrl() {
        return protocolUrl;
    }

    /**
     * The codec extension key is "rpc-core.codec." plus the URL's codec parameter, or the protocol
     * name when that is absent. For example, protocol "rpcx" with no codec parameter gives
     * "rpc-core.codec.rpcx".
     */
    @Override
    public void init(final URL protocolUrl, MessageHandler handler) {
        /** 协议内容使用的编解码工具  **/
        this.codec = (Codec) ExtensionUtil.getExtensionPointImpl("rpc-core.codec", "rpc-core.codec." +
                protocolUrl.getParameter(RPCParamType.codec.getName(), protocolUrl.getProtocol()));
        this.protocolUrl = protocolUrl;
        bootstrap = new ServerBootstrap();
        boss = new NioEventLoopGroup();
        worker = new NioEventLoopGroup();
        // Executor comes from the configured thread pool factory. The handler takes ownership of
        // it and shuts it down on close.
        IThreadPoolFactory threadPool = ThreadPoolUtils.getThreadPool(protocolUrl.getParameter(RPCParamType.thread_pool.getName(),
                RPCParamType.thread_pool.getValue()));
        // The connection limit comes from the URL's maxChannel parameter, with the RPCParamType
        // default.
        this.channelManager = new NettyServerChannelManager(protocolUrl.getParameter(RPCParamType.maxChannel.getName(),
                RPCParamType.maxChannel.getIntValue()));
        // getCodec returns the codec resolved above, so the pipeline and handler share one codec.
        this.channelHandler = new NettyServerChannelHandler(protocolUrl, threadPool.createExecutor(protocolUrl), getCodec(), handler);
    }

}
