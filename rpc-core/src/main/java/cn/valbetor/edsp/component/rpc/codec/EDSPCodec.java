/*
 * Frames RPC messages over TCP. doInit installs an 8-byte length prefix encoder and a matching
 * frame decoder, so each buffer given to the decode methods is one complete frame. Inside a frame
 * the layout is a 4-byte header length, a JSON header map, then the raw body bytes. Both encode
 * methods write the request id into the header as requestId, and both decode methods read it back
 * from there, so the id crosses the wire only through the header.
 */
package cn.valbetor.edsp.component.rpc.codec;

import cn.valbetor.edsp.component.rpc.codec.api.AbstractCodec;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.ByteUtils;

import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

import java.util.Map;

/**
 * 
 * EDSP编码解码，tcp协议
 *
 */
public class EDSPCodec extends AbstractCodec<ByteBuf, ByteBuf> {

	@Override
	protected void doInit(boolean isServer, Object... paramters) {
		ChannelPipeline channelPipeline = (ChannelPipeline) paramters[0];
		// 超过16MB的帧丢弃，不再缓存
		channelPipeline.addLast(new LengthFieldBasedFrameDecoder(16 * 1024 * 1024, 0, 8, 0, 8, false));
		// Writes the 8-byte length of each outgoing buffer, matching the decoder above.
		channelPipeline.addLast(new LengthFieldPrepender(8));
	}

	@Override
	protected ByteBuf doEncodeRequest(RPCRequest request) {
		request.addHeader("requestId", String.valueOf(request.getId()));
		byte[] header = JSON.toJSONBytes(request.getHeader());
		byte[] headerLength = ByteUtils.int2Bytes(header.length);
		byte[] body = (byte[]) request.getData();
		// Wraps the arrays without copying; the body must be a byte[] or the cast fails. A 20-byte
		// header gives a frame of 4 + 20 + body bytes.
		return Unpooled.wrappedBuffer(headerLength, header, body);
	}

	@Override
	protected ByteBuf doEncodeResponse(RPCResponse response) {
		response.addHeader("requestId", String.valueOf(response.getRequestId()));
		byte[] header = JSON.toJSONBytes(response.getHeader());
		byte[] headerLength = ByteUtils.int2Bytes(header.length);
		byte[] body = (byte[]) response.getData();
		return Unpooled.wrappedBuffer(headerLength, header, body);
	}

	@Override
	protected RPCRequest doDecodeRequest(ByteBuf request) {
		try{
			RPCRequest rpcRequest = new RPCRequest();
			byte[] headerLengthBytes = new byte[4];
			request.readBytes(headerLengthBytes, 0, 4);
			int length = ByteUtils.bytes2Int(headerLengthBytes, 0);
			// Rejects a negative or oversized header length before allocating, e.g. a length of
			// 1000 with only 50 readable bytes throws.
			checkHeaderLength(length, request);
			byte[] headerBytes = new byte[length];
			request.readBytes(headerBytes, 0, length);
			rpcRequest.setHeader(JSON.parseObject(headerBytes, Map.class));
			// A header without a numeric requestId makes Long.valueOf throw.
			rpcRequest.setId(Long.valueOf(rpcRequest.getHeader("requestId")));
			byte[] bodyBytes = new byte[request.readableBytes()];
			request.readBytes(bodyBytes);
			rpcRequest.setData(bodyBytes);
			return rpcRequest;
		}finally{
			// Released in finally so the frame is freed even when parsing throws; nothing may read
			// the buffer afterwards.
			request.release();
		}
	}

	@Override
	protected RPCResponse doDecodeResponse(ByteBuf response) {
		try{
			RPCResponse rpcResponse = new RPCResponse();
			byte[] headerLengthBytes = new byte[4];
			response.readBytes(headerLengthBytes, 0, 4);
			int length = ByteUtils.bytes2Int(headerLengthBytes, 0);
			checkHeaderLength(length, response);
			byte[] headerBytes = new byte[length];
			response.readBytes(headerBytes, 0, length);
			rpcResponse.setHeaders(JSON.parseObject(headerBytes, Map.class));
			rpcResponse.setRequestId(Long.valueOf(rpcResponse.getHeader("requestId")));
			byte[] bodyBytes = new byte[response.readableBytes()];
			response.readBytes(bodyBytes);
			rpcResponse.setData(bodyBytes);
			return rpcResponse;
		}finally{
			// Same release rule as for requests: the buffer is freed whether or not decoding
			// succeeds.
			response.release();
		}
	}

	private void checkHeaderLength(int length, ByteBuf buf) {
		if (length < 0 || length > buf.readableBytes()) {
			throw new IndexOutOfBoundsException("Invalid header length " + length + ", readable bytes " + buf.readableBytes());
		}
	}

}
