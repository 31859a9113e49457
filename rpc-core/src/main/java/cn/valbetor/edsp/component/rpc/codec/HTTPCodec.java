/*
 * Maps RPC requests and responses onto full HTTP messages. doInit adds the server-side or
 * client-side HTTP codec pair plus an aggregator, so the encode and decode methods work on whole
 * messages. Outgoing requests are POSTs whose URI is the service id, with the RPC headers copied
 * as HTTP headers; responses take their status from the code header. Decoding reverses this: the
 * service id comes from the URI path, version and group get defaults, and GET requests build their
 * body from query parameters. Each decode method releases the message content once it has been
 * copied out.
 */
package cn.valbetor.edsp.component.rpc.codec;

import cn.valbetor.edsp.component.rpc.codec.api.AbstractCodec;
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

import java.util.List;
import java.util.Map;

/**
 * 
 * HTTP协议编码和解码的实现
 *
 */
public class HTTPCodec extends AbstractCodec<FullHttpRequest, FullHttpResponse> {

	@Override
	public void doInit(boolean isServer, Object... paramters) {
		ChannelPipeline channelPipeline = (ChannelPipeline) paramters[0];
		// The server decodes requests and encodes responses and the client does the opposite, so
		// each side parses only what it receives.
		if (isServer) {
			channelPipeline.addLast(new HttpRequestDecoder());
			channelPipeline.addLast(new HttpResponseEncoder());
		} else {
			channelPipeline.addLast(new HttpResponseDecoder());
			channelPipeline.addLast(new HttpRequestEncoder());
		}
		// 超过16MB的消息拒绝，不再缓存
		channelPipeline.addLast(new HttpObjectAggregator(16 * 1024 * 1024));
	}

	@Override
	public FullHttpRequest doEncodeRequest(RPCRequest request) {
		// The service_id header becomes the request URI, which doDecodeRequest turns back into a
		// service id by trimming slashes; a null body becomes an empty buffer.
		DefaultFullHttpRequest httpRequest = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, request.getHeader(RPCParamType.service_id.getName()), request.getData() == null ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer((byte[]) request.getData()));
		for (Map.Entry<String, String> entry : request.getHeader().entrySet()) {
			httpRequest.headers().add(entry.getKey(), entry.getValue());
		}
		httpRequest.headers().add("requestId", request.getId());
		httpRequest.headers().add(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
		// Content-Length is taken from the wrapped body so the peer can delimit messages on a
		// keep-alive connection.
		httpRequest.headers().add(HttpHeaderNames.CONTENT_LENGTH, httpRequest.content().readableBytes());
		return httpRequest;
	}

	@Override
	public FullHttpResponse doEncodeResponse(RPCResponse response) {
		String reasonPhrase = response.getHeader(RPCParamType.http_reasonPhrase.getName());
		// The reason phrase is removed from the response's own header map before the copy loop, so
		// it travels only in the status line and not as a header.
		response.getHeader().remove(RPCParamType.http_reasonPhrase.getName());
		// The code header must hold an integer; for example code 404 with no reason phrase uses
		// the http_reasonPhrase default text.
		DefaultFullHttpResponse httpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, new HttpResponseStatus(Integer.valueOf(response.getHeader("code")), reasonPhrase == null ? RPCParamType.http_reasonPhrase.getValue() : reasonPhrase), response.getData() == null ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer((byte[]) response.getData()));
		for (Map.Entry<String, String> entry : response.getHeader().entrySet()) {
			httpResponse.headers().add(entry.getKey(), entry.getValue());
		}
		httpResponse.headers().add("requestId", response.getRequestId());
		httpResponse.headers().add(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
		httpResponse.headers().add(HttpHeaderNames.CONTENT_LENGTH, httpResponse.content().readableBytes());
		return httpResponse;
	}

	@Override
	public RPCRequest doDecodeRequest(FullHttpRequest request) {
		RPCRequest rpcRequest = new RPCRequest();
		for (Map.Entry<String, String> entry : request.headers().entries()) {
			rpcRequest.addHeader(entry.getKey(), entry.getValue());
		}
		QueryStringDecoder decoderQuery = new QueryStringDecoder(request.uri());
		String serviceId = decoderQuery.path();
		// 去除path首尾的'/'
		if (serviceId.startsWith("/")) {
			// Only one slash is trimmed at each end: "/svc/" becomes "svc", while "//svc" becomes
			// "/svc".
			serviceId = serviceId.substring(1);
		}
		if (serviceId.endsWith("/")) {
			serviceId = serviceId.substring(0, serviceId.length() - 1);
		}
		rpcRequest.addHeader(RPCParamType.service_id.getName(), serviceId);
		// 设置默认版本号
		if (rpcRequest.getHeader().get(RPCParamType.service_version.getName()) == null) {
			// The default is applied only when the header is absent, so a caller-supplied version
			// is kept.
			rpcRequest.addHeader(RPCParamType.service_version.getName(), RPCParamType.service_version.getValue());
		}
		// 设置默认分组号
		if (rpcRequest.getHeader().get(RPCParamType.service_group.getName()) == null) {
			rpcRequest.addHeader(RPCParamType.service_group.getName(), RPCParamType.service_group.getValue());
		}
		// 判断是否为GET方法，GET方法将参数放入HEADER
		if (HttpMethod.GET == request.method()) {
			for (Map.Entry<String, List<String>> paramsEntry : decoderQuery.parameters().entrySet()) {
				// Only the first value of a repeated query parameter is kept.
				rpcRequest.addHeader(paramsEntry.getKey(), paramsEntry.getValue().get(0));
			}
		}
		String requestId = request.headers().get("requestId");
		if (null == requestId || "".equals(requestId)) {
			// A missing or empty requestId header falls back to 0; a non-numeric value still
			// throws NumberFormatException.
			requestId = "0";
		}
		rpcRequest.setId(Long.valueOf(requestId));
		// GET方法，以HEADER中的content字段组成请求体
		if (HttpMethod.GET == request.method()) {
			// The GET body is rebuilt as "content=" plus the content parameter, encoded with the
			// platform charset; if that lookup yields null the body reads content=null.
			rpcRequest.setData(("content=" + rpcRequest.getHeader("content")).getBytes());
			// GET不读取请求体，同样要释放内存
			request.content().release();
		} else {
			ByteBuf buf = request.content();
			byte[] data = new byte[buf.readableBytes()];
			// Reading from index 0 with getBytes copies the whole body without moving the reader
			// index.
			buf.getBytes(0, data);
			// 用完要释放内存
			buf.release();
			rpcRequest.setData(data);
		}
		return rpcRequest;
	}

	@Override
	public RPCResponse doDecodeResponse(FullHttpResponse response) {
		RPCResponse rpcResponse = new RPCResponse(Long.MIN_VALUE);
		for (Map.Entry<String, String> entry : response.headers().entries()) {
			rpcResponse.addHeader(entry.getKey(), entry.getValue());
		}
		// Unlike request decoding there is no fallback here: a missing or non-numeric requestId
		// header makes Long.valueOf throw.
		rpcResponse.setRequestId(Long.valueOf(response.headers().get("requestId")));
		// The end time is stamped when the response is decoded, not when it was sent.
		rpcResponse.setEnd(System.currentTimeMillis());
		ByteBuf buf = response.content();
		byte[] data = new byte[buf.readableBytes()];
		buf.getBytes(0, data);
		// 用完要释放内存
		buf.release();
		rpcResponse.setData(data);
		return rpcResponse;
	}

}
