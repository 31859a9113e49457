/*
 * Client-side Netty handler that pairs outgoing requests with incoming replies through
 * NettyFuture. send encodes a request, restarts its future's clock and writes it. channelRead
 * decodes each reply, adds the remote host and an end time, deserialises async data and hands the
 * reply to NettyFuture by request id. Its codec and URL are set once in the constructor and then
 * only read, as one @Sharable instance can serve several channels.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.client.netty;

import cn.valbetor.edsp.component.rpc.codec.api.Codec;
import cn.valbetor.edsp.component.rpc.codec.serialize.Serializer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RemotingException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;

import org.slf4j.Logger;

@ChannelHandler.Sharable
public class NettyClientChannelHandler  extends ChannelInboundHandlerAdapter{
	
	private static final Logger sysLog = LogUtils.getSysLogger();
	
	private Codec<Object,Object> codec;
	
	private URL url;
	
	public NettyClientChannelHandler(Codec<Object,Object> codec,URL url) {
		this.codec = codec;
		this.url = url;
	}
	
	public void send(Channel channel,RPCRequest request,boolean sync) throws Exception{
		Object message = codec.encodeRequest(request);
		
		// Called after encoding and before the write, so the timeout counts from the send; it acts
		// only if a NettyFuture was already made for this request id.
		NettyFuture.start(request);
		
		if (sync) {
            // sync() waits for the write to finish, not for the reply, and rethrows a failed
            // write; the other branch does not check the write's outcome.
            channel.writeAndFlush(message).sync();
        } else {
            channel.writeAndFlush(message);
        }
	}
	

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		RPCResponse response = codec.decodeResponse(msg);
		//设置扩展属性
		response.addHeader("server_host",((InetSocketAddress)ctx.channel().remoteAddress()).getHostString());
		response.setEnd(System.currentTimeMillis());
		
		//异步方式,根据反序列化类反序列data
		if(Boolean.TRUE.toString().equals(response.getHeader("async"))){
			// Only a reply whose async header is exactly "true" is deserialised here; others keep
			// the data the codec produced.
			deserialize(response);
		}
		 
		// If deserialize threw, this line is not reached: the exception goes to exceptionCaught,
		// and a get waiting on this request ends in a timeout.
		NettyFuture.received(response);
	}
	

	private void deserialize(RPCResponse response){
		// The serializer extension is chosen for each reply from the URL's serializer_name
		// parameter or its default.
		Serializer serializer = (Serializer) ExtensionUtil
				.getExtensionPointImpl("rpc-core.serializer",
						"rpc-core.serializer."
								+ url.getParameter(RPCParamType.serializer_name.getName(),
										RPCParamType.serializer_name.getValue()));
		// With no serializer_class header the data becomes a String; a named class must be
		// loadable here, or a RemotingException is thrown.
		Class<?> clazz = String.class;
		if(response.getHeader().containsKey(RPCParamType.serializer_class.getName())){
			try {
				clazz = Class.forName(response.getHeader(RPCParamType.serializer_class.getName()));
			} catch (ClassNotFoundException e) {
				throw new RemotingException("Failed to Deserializer Object,unknow serialized Object:"
						+response.getHeader(RPCParamType.serializer_class.getName()), e);
			}
		}
		
		try {
			response.setData(serializer.deserialize(response.getData(), clazz));
		} catch (Exception e) {
			throw new RemotingException("Failed to Deserializer data,please check serialization configrations: ",e);
		}
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		// Only the message is logged, without the stack trace.
		sysLog.error(cause.getMessage());
		ctx.close();
	}
}
