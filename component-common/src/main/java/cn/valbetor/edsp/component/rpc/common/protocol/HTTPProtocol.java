/*
 * Maps RPCRequest and RPCResponse onto HTTP/1.1 messages for Netty, registered as the "http"
 * protocol. init installs the codec for the side (the server decodes requests and encodes
 * responses, the client the reverse) plus an aggregator, so the encode and decode methods work on
 * full messages. Encoding posts the body bytes to the service id as URI, copies every RPC header
 * into HTTP headers and adds requestId, keep-alive and content length. Decoding reverses this,
 * taking the service id from the URI path and copying the body out of the Netty buffer before
 * releasing it.
 */
package cn.valbetor.edsp.component.rpc.common.protocol;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.Map;

@SpiMeta(name="http")
public class HTTPProtocol implements Protocol<FullHttpRequest, FullHttpResponse> {
    @Override
    public void init(ChannelPipeline channelPipeline, boolean isServer) {
        if(isServer){
            channelPipeline.addLast(new HttpRequestDecoder());
            channelPipeline.addLast(new HttpResponseEncoder());
        }else{
            channelPipeline.addLast(new HttpResponseDecoder());
            channelPipeline.addLast(new HttpRequestEncoder());
        }
        // a message over 16MB is refused instead of being buffered
        channelPipeline.addLast(new HttpObjectAggregator(16*1024*1024));
    }

    @Override
    public FullHttpRequest encodeRequest(RPCRequest request) {
        // The service_id header value becomes the request URI, and getData must return a byte
        // array, which is wrapped rather than copied.
        FullHttpRequest httpRequest=new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,request.getHeader(RPCParamType.service_id.getName()),	Unpooled.wrappedBuffer((byte[]) request.getData()));
        for(Map.Entry<String, String> entry:request.getHeader().entrySet()){
            httpRequest.headers().add(entry.getKey(), entry.getValue());
        }
        // requestId travels as an HTTP header, which decodeRequest parses back into the id.
        httpRequest.headers().add("requestId", request.getId() );
        httpRequest.headers().add(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        // Content length is read from the wrapped buffer, so it equals the body array length.
        httpRequest.headers().add(HttpHeaderNames.CONTENT_LENGTH, httpRequest.content().readableBytes());
        return httpRequest;
    }

    @Override
    public FullHttpResponse encodeResponse(RPCResponse response) {
        // Status code and reason phrase come from the code and desc headers; Integer.valueOf
        // throws NumberFormatException when code is missing or not numeric.
        FullHttpResponse httpResponse=new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                new HttpResponseStatus(Integer.valueOf(response.getHeader("code")),response.getHeader("desc")),
                Unpooled.wrappedBuffer((byte[]) response.getData()));
        for(Map.Entry<String, String> entry:response.getHeader().entrySet()){
            httpResponse.headers().add(entry.getKey(), entry.getValue());
        }
        httpResponse.headers().add("requestId", response.getRequestId());
        httpResponse.headers().add(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        httpResponse.headers().add(HttpHeaderNames.CONTENT_LENGTH, httpResponse.content().readableBytes());
        return httpResponse;
    }

    @Override
    public RPCRequest decodeRequest(FullHttpRequest request) {
        RPCRequest rpcRequest=new RPCRequest();
        for(Map.Entry<String, String> entry:request.headers().entries()){
            rpcRequest.addHeader(entry.getKey(), entry.getValue());
        }
        QueryStringDecoder decoderQuery = new QueryStringDecoder(request.uri());
        // Only the path part of the URI is kept, so a query string is dropped; one leading and one
        // trailing slash are cut, e.g. "/order/create/?x=1" gives service id "order/create".
        String serviceId=decoderQuery.path();
        if(serviceId.startsWith("/")){
            serviceId=serviceId.substring(1);
        }
        if(serviceId.endsWith("/")){
            serviceId=serviceId.substring(0, serviceId.length()-1);
        }
        rpcRequest.addHeader(RPCParamType.service_id.getName(),serviceId);
        // When no version header arrived, the default value from RPCParamType is filled in; an
        // existing header is kept as it was.
        if(rpcRequest.getHeader().get(RPCParamType.service_version.getName())==null){
            String version=rpcRequest.getHeader().get(RPCParamType.service_version.getName());
            if(null==version){
                rpcRequest.addHeader(RPCParamType.service_version.getName(),RPCParamType.service_version.getValue());
            }else{
                rpcRequest.addHeader(RPCParamType.service_version.getName(),version);
            }
        }
        // Same defaulting as for the version: a missing group header gets the RPCParamType
        // default.
        if(rpcRequest.getHeader().get(RPCParamType.service_group.getName())==null){
            String group=rpcRequest.getHeader().get(RPCParamType.service_group.getName());
            if(null==group){
                rpcRequest.addHeader(RPCParamType.service_group.getName(),RPCParamType.service_group.getValue());
            }else{
                rpcRequest.addHeader(RPCParamType.service_group.getName(),group);
            }
        }
        String requestId=request.headers().get("requestId");
        // A missing or empty requestId header falls back to id 0; any other non-numeric value
        // makes Long.valueOf throw.
        if(null==requestId || "".equals(requestId)){
            requestId="0";
        }
        rpcRequest.setId(Long.valueOf(requestId));
        ByteBuf buf=request.content();
        byte[] data=new byte[buf.readableBytes()];
        // getBytes with an absolute index copies from index 0 without moving the reader index, so
        // the array keeps the body after the buffer is released below.
        buf.getBytes(0, data);
        //这里回收掉了bytebuf所持有的bytebuf资源，这样data内容还保留,buf相关就不应该使用了
        buf.release();
        rpcRequest.setData(data);
        return rpcRequest;
    }

    @Override
    public RPCResponse decodeResponse(FullHttpResponse response) {
        RPCResponse rpcResponse=new RPCResponse(Long.MIN_VALUE);
        for(Map.Entry<String, String> entry:response.headers().entries()){
            rpcResponse.addHeader(entry.getKey(),entry.getValue());
        }
        // Unlike decodeRequest there is no fallback here: a response without a requestId header
        // makes Long.valueOf throw NumberFormatException.
        rpcResponse.setRequestId(Long.valueOf(response.headers().get("requestId")));
        // The end time is the local clock at the moment the response is decoded.
        rpcResponse.setEnd(System.currentTimeMillis());
        ByteBuf buf=response.content();
        byte[] data=new byte[buf.readableBytes()];
        buf.getBytes(0, data);
        //这里回收掉了bytebuf所持有的bytebuf资源，这样data内容还保留,buf相关就不应该使用了
        buf.release();
        rpcResponse.setData(data);
        return rpcResponse;
    }

}
