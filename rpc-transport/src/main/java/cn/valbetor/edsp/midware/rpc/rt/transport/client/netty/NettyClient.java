/*
 * Keeps a pool of Netty TCP connections to the host and port of one URL and sends RPC requests
 * over them. init must run before anything else. It stores the URL, loads a codec extension,
 * builds a bootstrap whose pipelines hold the codec handlers and then one shared channel handler,
 * and creates the channel pool. call borrows a channel, sends through the shared handler, and then
 * either blocks on a NettyFuture or stores the future in RPCContext for async callers. The channel
 * goes back to the pool when call ends. destroy closes the pool and then the event loop group.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.client.netty;

import cn.valbetor.edsp.component.rpc.codec.api.Codec;
import cn.valbetor.edsp.component.rpc.common.RPCContext;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.transport.api.Client;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Map;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;

public class NettyClient implements Client{
	private static final Logger sysLog = LogUtils.getSysLogger();
	
	private Bootstrap bootstrap;
	
	private EventLoopGroup worker;
	
	private URL url;
	
	private Codec<Object, Object> codec;

	private NettyClientChannelHandler channelHandler;
	
	private GenericObjectPool<Channel> channelPool;
	
	/**
	 * Set to true only at the end of initChannelPool, once the pool object exists.
	 */
	private boolean available = false;
	
	@Override
	public void init(URL url) {
		this.url = url;
	    bootstrap = new Bootstrap();
	    worker = new NioEventLoopGroup();
	    
	    // The extension key is "rpc-core.codec." followed by the codec parameter, or by the URL
	    // protocol when that parameter is absent.
	    codec = (Codec) ExtensionUtil.getExtensionPointImpl("rpc-core.codec","rpc-core.codec." +
				url.getParameter(RPCParamType.codec.getName(), url.getProtocol()));
		channelHandler = new NettyClientChannelHandler(codec,url);
		
		bootstrap
        .group(worker)
        .channel(NioSocketChannel.class)
        .option(ChannelOption.SO_KEEPALIVE, true)
        .option(ChannelOption.TCP_NODELAY, true)
        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 200)
        .handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                // Handlers that the codec adds sit ahead of channelHandler in each pipeline, so
                // inbound bytes pass through them first.
                codec.init(false,ch.pipeline());
                // One handler instance is shared by every pooled channel.
                ch.pipeline().addLast("netty_channel_handler",channelHandler);
            }
        });
		
		initChannelPool();
		
	}
	
	@Override
	public RPCResponse call(RPCRequest request,
			Map<String, Object> attachments) throws Exception {
		 
		 Channel channel = null;
		 // Pre-filled with the default code, description and empty data; the async branch returns
		 // this object unchanged.
		 RPCResponse response = new RPCResponse(request.getId());
		 response.setHeader(RPCParamType.default_Code.getName(), RPCParamType.default_Code.getValue());
		 response.setHeader(RPCParamType.default_Desc.getName(), RPCParamType.default_Desc.getValue());
		 response.setData(RPCParamType.empty_codec.getValue());
		try {
			
			// Async only when the header is exactly "true"; a missing header takes the blocking
			// branch.
			if(Boolean.TRUE.toString().equals(request.getHeader("async"))){
				channel = borrowObject(); 
				
				NettyFuture future = new NettyFuture(request,
						url.getParameter(RPCParamType.call_timeout.getName(), RPCParamType.call_timeout.getIntValue()));
				
				channelHandler.send(channel, request, 
						url.getParameter(RPCParamType.sync_send.getName(), RPCParamType.sync_send.getBooleanValue()));

				// Async callers get the result later from the future stored in RPCContext.
				RPCContext.getContext().setFuture(future);
			}else{
				
				channel = borrowObject(); 
				NettyFuture future = new NettyFuture(request,
						url.getParameter(RPCParamType.call_timeout.getName(), RPCParamType.call_timeout.getIntValue()));
				
				channelHandler.send(channel, request, 
						url.getParameter(RPCParamType.sync_send.getName(), RPCParamType.sync_send.getBooleanValue()));
				
				// Blocks until the NettyFuture completes; its timeout comes from call_timeout or
				// the constant default.
				response = future.get();
			}
			
		} catch (Exception e) {
			throw e;
		} finally{
			// channel stays null when borrowObject threw, so nothing is returned in that case.
			if(null != channel){
				returnObject(channel);
			}
		}
		
		return response;
	}
	
	
	@Override
	public void refresh(URL url) {
		// Only the stored URL changes; the pool and codec keep their init settings, but
		// openChannel reads url on each connect, so later channels use the new host and port.
		this.url = url;
	}
	
	public Channel openChannel(){
		Channel channel = null;
        try {
            // sync() waits for the connect and rethrows a connect failure; only an interrupt is
            // wrapped in a RuntimeException.
            channel = bootstrap.connect(url.getHost(), url.getPort()).sync().channel();
            sysLog.debug("create new channel "+channel);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return channel;
    }
	
	public void close() {
		this.destroy();
	}
	
	private void initChannelPool(){
		 // 池子的配置
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMinIdle(url.getParameter(RPCParamType.channelpool_min.getName(), RPCParamType.channelpool_min.getIntValue()));
        config.setMaxIdle(url.getParameter(RPCParamType.channelpool_max.getName(), RPCParamType.channelpool_max.getIntValue()));
        // MaxTotal equals MaxIdle, so the pool never holds more than channelpool_max channels; a
        // borrow waits up to maxWaitMillis when all are out.
        config.setMaxTotal(config.getMaxIdle());
        config.setMaxWaitMillis(url.getParameter(RPCParamType.channelpool_maxwaitmillis.getName(),RPCParamType.channelpool_maxwaitmillis.getIntValue()));
        // Creation, borrow and idle checks all run validateObject; returned channels are not
        // tested.
        config.setTestOnCreate(true);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
        config.setTestWhileIdle(true);

        // LIFO hands out the most recently returned channel first.
        config.setLifo(true);
        // The evictor runs every 10 minutes. A channel idle for 60 minutes is always evictable,
        // and one idle for 10 minutes is evictable while more than minIdle channels are idle.
        config.setMinEvictableIdleTimeMillis(1000 * 60 * 60L);
        config.setSoftMinEvictableIdleTimeMillis(1000 * 60 * 10L);
        config.setTimeBetweenEvictionRunsMillis(1000 * 60 * 10L);
        
        BasePooledObjectFactory<Channel> factory = new BasePooledObjectFactory<Channel>() {
            @Override
            public Channel create() throws Exception {
                return openChannel();
            }

            @Override
            public PooledObject<Channel> wrap(Channel channel) {
                return new DefaultPooledObject<Channel>(channel);
            }
            @Override
            public boolean validateObject(PooledObject<Channel> pooledObject) {
            	
                Channel channel = pooledObject.getObject();
                
                // A channel is kept only if it is active, open, registered and writable at once.
                if(channel.isActive()&&channel.isOpen()&&channel.isRegistered()&&channel.isWritable()){
                    return true;
                }
               try {
                    // A failing channel is closed at once, so the pool never reuses it.
                    this.destroyObject(pooledObject);
                } catch (Exception e) {
                   sysLog.error(e.getMessage(), e);
                }
               return false;
            }

            @Override
            public void activateObject(PooledObject<Channel> pooledObject) throws Exception {
            	 
                // Runs on borrow before the borrow test; a dead channel is marked abandoned here
                // and also fails that test.
                if (!this.validateObject(pooledObject)) {
 					pooledObject.markAbandoned();
 				}
            }

            @Override
            public void destroyObject(PooledObject<Channel> pooledObject) throws Exception {
               
                pooledObject.getObject().close();
                pooledObject.markAbandoned();
            }
        };
        
        this.channelPool = new GenericObjectPool<Channel>(factory, config);
        
        String lazyInit = url.getParameter(RPCParamType.lazyInit_key.getName(),
				RPCParamType.lazyInit_key.getValue() );
        
        boolean lazy = false;
        
        try{
        	// Boolean.valueOf yields true only for "true" in any letter case; any other value
        	// leaves lazy false.
        	lazy = Boolean.valueOf(lazyInit);
        }catch(Exception e){
        	if(sysLog.isErrorEnabled()){
        		sysLog.error("lazy initialization Excepiton:"
        				+ "an exception occured when client connected the remote server ,"
        				+ "please check configrations",e);
			}
        	lazy = false;
        }
        
        if(!lazy){
        	// Pre-creates minIdle channels; each failure is logged and the loop goes on, so the
        	// pool can start with fewer.
        	for (int i = 0; i < config.getMinIdle(); i++) {
        		try{  
        			this.channelPool.addObject();
              	  }catch(Exception e){
                	  sysLog.error("pre-loading channel instance failed", e);
                  }
			}
        }
        
        // Set even when preloading created no channels.
        this.available  = true;
	}
	
	protected  Channel borrowObject() throws Exception{
        final Channel channel = this.channelPool.borrowObject();
        sysLog.debug("borrow a channel "+channel);
        return channel;
    }

    private void returnObject(final Channel channel) {
        if (channel != null) {
            try {
               channelPool.returnObject(channel);
            } catch (Exception e) {
               // If the pool rejects the return, the channel is closed so it is not left open
               // outside the pool.
               channel.close();
               sysLog.error(e.getMessage(), e);
            }
        }
    }
	
    public void destroy(){
       try {
		// The pool is closed before the event loop group shuts down.
		channelPool.close();
		worker.shutdownGracefully();
	} catch (Exception e) {
		throw new RuntimeException(e);
	}
   }

	public boolean isAvailable(){
		return this.available;
	}
	
	
	public URL getUrl(){
		return this.url;
	}
}
