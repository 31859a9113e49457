/*
 * Sends RPC requests to the host and port in the URL over pooled Netty TCP channels. The
 * constructor looks up the protocol and serializer named by the URL. It sets up the bootstrap so
 * that each new channel gets the protocol's pipeline and then one shared handler. It then builds
 * the channel pool and may open channels up front. Each send borrows a channel, passes the request
 * to the handler, waits on an RPCFuture and returns the channel; close shuts the pool first and
 * then the event loop group.
 */
package cn.valbetor.edsp.component.rpc.client.defaultClient;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.client.IRPCClient;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.protocol.Protocol;
import cn.valbetor.edsp.component.rpc.common.serialize.Serializer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;

/**
 * RPC客户端
 * 
 */
public class RPCClient implements IRPCClient {
	private static final Logger sysLog = LogUtils.getSysLogger();
	
    private Bootstrap bootstrap;
    private EventLoopGroup worker;
    private URL url;
    private Protocol<Object, Object> protocol;
    private Serializer serializer;
    /**
     * One instance is added to the pipeline of every channel this client opens, so it is shared
     * across all pooled connections.
     */
    private NettyClientChannelHandler channelHandler;

    /**
     * Holds connected channels to url's host and port; each send uses one channel on its own until
     * it is returned.
     */
    private GenericObjectPool<Channel> channelPool;

    public RPCClient(URL url) {
        this.url = url;
        bootstrap = new Bootstrap();
        worker = new NioEventLoopGroup();
        // The protocol is chosen by the URL's protocol name; the serializer by the serializer_name
        // parameter, or the enum's default when the URL lacks it.
        protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension(url.getProtocol());
        serializer = ExtensionLoader.getExtensionLoader(Serializer.class).getExtension(
                url.getParameter(RPCParamType.serializer_name.getName(), RPCParamType.serializer_name.getValue()));
        channelHandler = new NettyClientChannelHandler(protocol, serializer);

        // New connections give up after 200 ms; each pipeline gets the protocol's handlers first
        // and the shared channelHandler last.
        bootstrap.group(worker)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 200)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        protocol.init(ch.pipeline(), false);
                        ch.pipeline().addLast("netty_channel_handler", channelHandler);
                    }
                });

        // Must run after the bootstrap is configured, because the pool may open channels right
        // away through openChannel.
        initChannelPool();
    }

    /**
     * The channel goes back to the pool in finally, whether future.get() returns or throws.
     */
    public RPCResponse send(RPCRequest request) throws Exception {
        Channel channel = null;
        try {
            channel = borrowObject();
            RPCFuture future = new RPCFuture(request, url.getParameter(RPCParamType.call_timeout.getName(),
                    RPCParamType.call_timeout.getIntValue()));
            channelHandler.send(channel, request,
                                url.getParameter(RPCParamType.sync_send.getName(), RPCParamType.sync_send.getBooleanValue()));
            return future.get();
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != channel) {
                returnObject(channel);
            }
        }
    }

    /**
     * Blocks until the connect finishes; a failed connect is rethrown by sync(), and an interrupt
     * is wrapped in a RuntimeException.
     */
    public Channel openChannel() {
        try {
            Channel channel = bootstrap.connect(url.getHost(), url.getPort()).sync().channel();
            sysLog.debug("create new channel " + channel);
            return channel;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closing the pool before shutting down the worker group lets idle channels be closed while
     * their event loop still runs.
     */
    public void close() {
        try {
            channelPool.close();
            worker.shutdownGracefully();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void initChannelPool() {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMinIdle(url.getParameter(RPCParamType.channelpool_min.getName(),
                RPCParamType.channelpool_min.getIntValue()));
        config.setMaxIdle(url.getParameter(RPCParamType.channelpool_max.getName(),
                RPCParamType.channelpool_max.getIntValue()));
        // Total equals max idle, so if channelpool_max is 8, a ninth concurrent send waits up to
        // channelpool_maxwaitmillis for a free channel.
        config.setMaxTotal(config.getMaxIdle());
        config.setMaxWaitMillis(url.getParameter(RPCParamType.channelpool_maxwaitmillis.getName(),
                RPCParamType.channelpool_maxwaitmillis.getIntValue()));
        config.setTestOnCreate(true);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
        config.setTestWhileIdle(true);
        // LIFO hands out the most recently returned channel first, so seldom-used channels sit
        // idle longer and become eviction candidates.
        config.setLifo(true);
        // The evictor runs every 10 minutes: a channel idle over 60 minutes is always evicted, and
        // one idle over 10 minutes only while idle channels exceed minIdle.
        config.setMinEvictableIdleTimeMillis(1000 * 60 * 60);
        config.setSoftMinEvictableIdleTimeMillis(1000 * 60 * 10);
        config.setTimeBetweenEvictionRunsMillis(1000 * 60 * 10);

        BasePooledObjectFactory<Channel> factory = new BasePooledObjectFactory<Channel>() {
            @Override
            public Channel create() throws Exception {
                return openChannel();
            }

            @Override
            public PooledObject<Channel> wrap(Channel channel) {
                return new DefaultPooledObject<>(channel);
            }

            // A channel passes only if active, open, registered and writable; otherwise it is
            // closed here before false is reported, so the pool drops it.
            @Override
            public boolean validateObject(PooledObject<Channel> p) {
                Channel channle = p.getObject();
                if (channle.isActive() && channle.isOpen() && channle.isRegistered() && channle.isWritable()) {
                    return true;
                } else {
                    try {
                        destroyObject(p);
                    } catch (Exception e) {
                    	sysLog.error(e.getMessage(), e);
                    }
                    return false;
                }
            }

            // Validates on activation as well; a failing channel is already closed by
            // validateObject and is marked abandoned.
            @Override
            public void activateObject(PooledObject<Channel> p) throws Exception {
                if (!validateObject(p)) {
                    p.markAbandoned();
                }
            }

            // Closes the underlying Netty connection when the pool discards the entry.
            @Override
            public void destroyObject(PooledObject<Channel> p) throws Exception {
                p.getObject().close();
                p.markAbandoned();
            }
        };
        channelPool = new GenericObjectPool<>(factory, config);
        
        // Boolean.valueOf yields true only for "true" in any case; any other value, such as "yes",
        // means eager loading.
        boolean lazy;
    	String lazyInit = url.getParameter(RPCParamType.lazyInit_key.getName(),
    			RPCParamType.lazyInit_key.getValue());
    	try {
			lazy= Boolean.valueOf(lazyInit);
		} catch (Exception e) {
			if (sysLog.isErrorEnabled()) {
				sysLog.error("延迟加载客户端连接异常,请检查配置是否正确", e);
			}
			lazy = false;
		}

		// Eagerly opens minIdle channels; each failure is logged and skipped, so the constructor
		// still finishes when the server cannot be reached.
		if (!lazy) {
			for (int i = 0; i < config.getMinIdle(); i++) {
				try {
					channelPool.addObject();
				} catch (Exception e) {
					sysLog.error("pre-loading channel instance failed", e);
				}
			}
		}
    }

    /**
     * Waits up to maxWaitMillis when every channel is in use; the pool validates the channel
     * before handing it out.
     */
    protected Channel borrowObject() throws Exception {
        Channel channel = channelPool.borrowObject();
        sysLog.debug("borrow a channel " + channel);
        return channel;
    }

    /**
     * If the pool rejects the return, the channel is closed so the connection is not left open
     * outside the pool.
     */
    private void returnObject(Channel channel) {
        if (channel != null) {
            try {
                channelPool.returnObject(channel);
            } catch (Exception e) {
                channel.close();
                sysLog.error(e.getMessage(), e);
            } 
        }
    }
}
