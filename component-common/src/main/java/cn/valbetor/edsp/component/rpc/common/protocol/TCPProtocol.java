/*
 * Frames RPCRequest and RPCResponse as raw bytes for Netty, registered as the "tcp" protocol. A
 * frame is an 8-byte length prefix added by LengthFieldPrepender, then a 4-byte header length from
 * ByteUtils.int2Bytes, the header map as JSON including requestId, and the raw body. The frame
 * decoder strips the 8-byte prefix, so the decode methods start at the 4-byte header length, and
 * they release the buffer they are given even when parsing fails.
 */
package cn.valbetor.edsp.component.rpc.common.protocol;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.common.util.ByteUtils;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

import java.util.Map;

@SpiMeta(name="tcp")
public class TCPProtocol implements Protocol<ByteBuf, ByteBuf> {
    @Override
    public void init(ChannelPipeline channelPipeline, boolean isServer) {
        // a frame over 16MB is dropped instead of being buffered
        channelPipeline.addLast(new LengthFieldBasedFrameDecoder(16*1024*1024,0,8,0,8,false));
        channelPipeline.addLast(new LengthFieldPrepender(8));
    }

    @Override
    public ByteBuf encodeRequest(RPCRequest request) {
        // The id is written into the header map itself, so the request object keeps a requestId
        // header after encoding.
        request.addHeader("requestId",String.valueOf(request.getId()));
        byte[] header=JSON.toJSONBytes(request.getHeader());
        byte[] headerLength=ByteUtils.int2Bytes(header.length);
        byte[] body=(byte[]) request.getData();
        // The three arrays are wrapped, not copied, into one buffer; a 40-byte header JSON and a
        // 100-byte body give 4 + 40 + 100 = 144 bytes before the 8-byte prefix.
        return Unpooled.wrappedBuffer(headerLength,header,body);
    }

    @Override
    public ByteBuf encodeResponse(RPCResponse response) {
        response.addHeader("requestId",String.valueOf(response.getRequestId()));
        byte[] header=JSON.toJSONBytes(response.getHeader());
        byte[] headerLength=ByteUtils.int2Bytes(header.length);
        byte[] body=(byte[]) response.getData();
        return Unpooled.wrappedBuffer(headerLength,header,body);
    }

    @Override
    public RPCRequest decodeRequest(ByteBuf request) {
        try {
            RPCRequest rpcRequest = new RPCRequest();
            byte[] headerLengthBytes = new byte[4];
            request.readBytes(headerLengthBytes, 0, 4);
            int length = ByteUtils.bytes2Int(headerLengthBytes, 0);
            // Rejects a negative header length or one larger than what is left before allocating
            // the array; length 500 with 120 readable bytes throws IndexOutOfBoundsException.
            checkHeaderLength(length, request);
            byte[] headerBytes = new byte[length];
            request.readBytes(headerBytes, 0, length);
            rpcRequest.setHeader(JSON.parseObject(headerBytes, Map.class));
            // requestId must be present in the parsed header map and numeric, or Long.valueOf
            // throws.
            rpcRequest.setId(Long.valueOf(rpcRequest.getHeader("requestId")));
            // Everything after the header is the body, so a frame with no body yields an empty
            // array.
            byte[] bodyBytes = new byte[request.readableBytes()];
            request.readBytes(bodyBytes);
            rpcRequest.setData(bodyBytes);
            return rpcRequest;
        }finally {
            // The frame is released even when parsing throws, so callers must not touch it
            // afterwards.
            request.release();
        }
    }

    @Override
    public RPCResponse decodeResponse(ByteBuf response) {
        try {
            RPCResponse rpcResponse = new RPCResponse();
            byte[] headerLengthBytes = new byte[4];
            response.readBytes(headerLengthBytes, 0, 4);
            int length = ByteUtils.bytes2Int(headerLengthBytes, 0);
            checkHeaderLength(length, response);
            byte[] headerBytes = new byte[length];
            response.readBytes(headerBytes, 0, length);
            rpcResponse.setHeader(JSON.parseObject(headerBytes, Map.class));
            // Same layout as decodeRequest; the id comes back from the requestId header that
            // encodeResponse added.
            rpcResponse.setRequestId(Long.valueOf(rpcResponse.getHeader("requestId")));
            byte[] bodyBytes = new byte[response.readableBytes()];
            response.readBytes(bodyBytes);
            rpcResponse.setData(bodyBytes);
            return rpcResponse;
        }finally {
            response.release();
        }
    }

    private static void checkHeaderLength(int length, ByteBuf buf) {
        if (length < 0 || length > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("header length " + length + " exceeds readable bytes " + buf.readableBytes());
        }
    }
}
