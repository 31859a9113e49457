/*
 * Serves as the client-side Netty handler shared by all pooled channels. Outgoing requests have
 * their data serialized, are encoded by the protocol, and their future's timer is restarted before
 * the write. Incoming messages are decoded into responses and stamped with the server host and end
 * time. Their data is deserialized into the class named in the serializer_class header, or String,
 * and the future with the matching request id is completed.
 */
package cn.valbetor.edsp.component.rpc.client.defaultClient;

import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.protocol.Protocol;
import cn.valbetor.edsp.component.rpc.common.serialize.Serializer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;

import org.slf4j.Logger;

/**
 * Netty allows the same handler instance in several pipelines only when its class carries this
 * annotation.
 */
@ChannelHandler.Sharable
public class NettyClientChannelHandler extends ChannelInboundHandlerAdapter {
	private static final Logger sysLog = LogUtils.getSysLogger();
	
    private Protocol<Object, Object> protocol;
    private Serializer serializer;

    public NettyClientChannelHandler(Protocol<Object, Object> protocol, Serializer serializer) {
        this.protocol = protocol;
        this.serializer = serializer;
    }

    /**
     * 发送数据到服务器
     *
     * @param channel 传递数据的通道
     * @param request 请求参数
     * @param sync    是否等待发送完成
     * @throws Exception 通道发送异常
     */
    public void send(Channel channel, RPCRequest request, boolean sync) throws Exception {
    	// The request's data is replaced in place by its serialized bytes, so a request object
    	// sent again must first get its original data back.
    	request.setData(serializer.serialize(request.getData()));
        Object message = protocol.encodeRequest(request);
        // Restarts the timeout clock just before the write; it has no effect unless a future was
        // already registered for this id.
        RPCFuture.start(request);
        if (sync) {
            // The sync option waits for the write to complete and rethrows a write failure to the
            // caller.
            channel.writeAndFlush(message).sync();
        } else {
            channel.writeAndFlush(message);
        }
    }

    /**
     * 返回调用结果<br/>
     * 如果是异步调用,则此处直接返回调用结果
     *
     * @param ctx 通道上下文
     * @param msg 结果对象
     * @throws Exception 调用异常
     */
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        RPCResponse response = protocol.decodeResponse(msg);
        response.addHeader("server_host", ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString());
        response.setEnd(System.currentTimeMillis());
        Class<?> clazz = String.class;
        if(response.getHeader().containsKey(RPCParamType.serializer_class.getName())){
            // The header names a class that is loaded by name; without the header the payload is
            // deserialized as a String.
            clazz = Class.forName(response.getHeader(RPCParamType.serializer_class.getName()));
        }
        response.setData(serializer.deserialize((byte[]) response.getData(), clazz));
        RPCFuture.received(response);
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    	 sysLog.error(cause.getMessage());
         // Closing the channel completes no futures, so callers waiting on it give up only at
         // their timeout.
         ctx.close();
    }
}
