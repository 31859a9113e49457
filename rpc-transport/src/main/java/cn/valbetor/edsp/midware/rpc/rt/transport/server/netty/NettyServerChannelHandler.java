/*
 * Turns each inbound message on any connection into an RPCRequest tagged with the client's host
 * and port. It then runs the request on the executor, or on the calling I/O thread when there is
 * none. The MessageHandler's response is encoded and written back on the same channel. When the
 * executor rejects the task, an error response goes back at once. Other failures end in
 * exceptionCaught, which logs the error and closes the connection. close shuts the executor down.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.server.netty;

import cn.valbetor.edsp.component.rpc.codec.api.Codec;
import cn.valbetor.edsp.component.rpc.common.RPCContext;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.rpcx.handler.api.MessageHandler;
import cn.valbetor.edsp.component.rpc.transport.api.ServerHandler;
import cn.valbetor.edsp.midware.base.model.URL;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;

/**
 * server handler
 */
@ChannelHandler.Sharable
public class NettyServerChannelHandler extends ChannelInboundHandlerAdapter implements ServerHandler{

    private static final Logger sysLog = LogUtils.getSysLogger();
    private URL protocolUrl;
    /**
     * May be null, in which case requests are handled inline in channelRead.
     */
    private ThreadPoolExecutor executor;
    private Codec<Object, Object> codec;
    //消息处理器
    private MessageHandler handler;

    public NettyServerChannelHandler(URL protocolUrl, ThreadPoolExecutor executor, Codec<Object, Object> codec, MessageHandler handler) {
        super();
        this.protocolUrl = protocolUrl;
        this.executor = executor;
        this.codec = codec;
        this.handler = handler;
    }

    public void close() {
        // shutdownNow interrupts running tasks and drops queued ones, so pending requests get no
        // reply.
        executor.shutdownNow();
    }

    @Override
    public void channelRead(final ChannelHandlerContext ctx, Object msg) throws Exception{
        // Times only decoding and submission; the business handling runs later on the executor
        // thread.
        long start = System.currentTimeMillis();
        long requestId = 0;
        try {
            final RPCRequest request = codec.decodeRequest(msg);
            InetSocketAddress socketAddress = (InetSocketAddress)ctx.channel().remoteAddress();
            request.addHeader("client_host",socketAddress.getHostString());
            request.addHeader("client_port", String.valueOf(socketAddress.getPort()));
            // Taken before submission so that a rejection reply carries the real request id. It
            // stays 0 only if decoding fails.
            requestId = request.getId();
            if(null != executor){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        exec(ctx,request);
                    }
                });
            }else{
                // Runs on the Netty I/O thread, so this connection reads nothing more until handle
                // returns.
                exec(ctx,request);
            }
        }catch (RejectedExecutionException e) {
            //服务端业务线程全部占满， 发生拒绝时直接返回异常
            RPCResponse response = new RPCResponse(requestId);
            // The reply sets header code to rpc_Exception's value, desc to the rejection message
            // and requestId to the id as text. The body is the same message as bytes, "null" when
            // the exception has none.
            response.addHeader("code", RPCParamType.rpc_Exception.getValue());
            response.addHeader("desc",e.getMessage());
            response.addHeader("requestId",String.valueOf(response.getRequestId()));
            response.addHeader("server_host",((InetSocketAddress)ctx.channel().localAddress()).getHostString());
            response.setData(String.valueOf(e.getMessage()).getBytes());
            response.setEnd(System.currentTimeMillis());
            // Writes nothing if the client has already disconnected; the request is then dropped.
            if(ctx.channel().isActive()) {    //通道已连接
                ctx.writeAndFlush(codec.encodeResponse(response));
            }
        }catch(Exception e){
            // Thrown out of channelRead, this reaches exceptionCaught, which closes the
            // connection.
            throw new RpcException("unkonwn Exception,please check it! cause："+e);
        }finally {
            // Runs on every path, including rejection and rethrow.
            if (sysLog.isDebugEnabled()){
                sysLog.debug("request preprocess costs "+ (System.currentTimeMillis() - start) + "ms");
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause){
        sysLog.warn(cause.getMessage(), cause);
        // Closing the channel makes the channel manager's channelInactive remove it from the
        // tracked set.
        ctx.close();
    }

    private void exec(ChannelHandlerContext ctx,RPCRequest request) {
        processRequest(ctx, request);
    }

    /**
     * Encodes and writes the response returned by handle, cast to RPCResponse. That need not be
     * the empty object placed in RPCContext. The third argument is always a fresh empty map.
     */
    private void processRequest(ChannelHandlerContext ctx, RPCRequest request) {
        //空响应对象
        RPCResponse response = new RPCResponse();

        //rpc上下文
        RPCContext.getContext().setResponse(response);
        // Exposes the response and caller address to the business handler through RPCContext
        // before handle runs.
        RPCContext.getContext().setRemoteAddress((InetSocketAddress) ctx.channel().remoteAddress());


        //自己的进行编解码
        if(ctx.channel().isActive()) {    //通道已连接
            //调用实际业务处理逻辑
            ctx.channel().writeAndFlush(codec.encodeResponse((RPCResponse) handler.handle(ctx, request, new HashMap<String, String>())));
        }
    }

}
