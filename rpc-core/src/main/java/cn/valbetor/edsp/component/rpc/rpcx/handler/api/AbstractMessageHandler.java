/*
 * Template for message handlers. handle checks that the message is an RPCRequest, converts the
 * request data into an object with the configured serializer, and passes the request to the
 * subclass's doHandle. It then serializes the data of the returned response. The serializer comes
 * from the constructor; the no-argument constructor leaves it unset.
 */
package cn.valbetor.edsp.component.rpc.rpcx.handler.api;

import cn.valbetor.edsp.component.rpc.codec.serialize.Serializer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RemotingException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.Map;

public abstract class AbstractMessageHandler implements MessageHandler {
    private Serializer serializer;

    public AbstractMessageHandler(){}
    public AbstractMessageHandler(Serializer serializer) {
        this.serializer = serializer;
    }

    public Object handle(Object ctx, Object message, Map attachments) {
        if (!(message instanceof RPCRequest)) {
            throw new RpcException("Parameter message is not a RPCRequest Object. please decode parameter message into a RPCRequest Object.");
        }
        RPCRequest request = (RPCRequest) message;
        // The data is replaced in place before doHandle, so subclasses see the deserialized object
        // rather than its encoded form.
        request.setData(deserializeRequest(request));
        RPCResponse response = doHandle(request, attachments);
        // Only the response's data is serialized; its headers are returned as doHandle set them.
        response.setData(serializer.serialize(response.getData()));
        return response;

    }

    /**
     * The target class comes from the serializer-class header when it is present, and otherwise
     * defaults to String. An unknown class name and a serializer failure both surface as
     * RemotingException.
     */
    private Object deserializeRequest(RPCRequest rpcRequest) {
        Class<?> clazz = String.class;
        if (rpcRequest.getHeader().containsKey(RPCParamType.serializer_class.getName())) {
            try {
                clazz = Class.forName(rpcRequest.getHeader(RPCParamType.serializer_class.getName()));
            } catch (ClassNotFoundException e) {
                throw new RemotingException("Failed to Deserializer Object,unknow serialized Object:" + rpcRequest.getHeader(RPCParamType.serializer_class.getName()), e);
            }
        }
        try {
            return serializer.deserialize(rpcRequest.getData(), clazz);
        } catch (Exception e) {
            throw new RemotingException("Failed to Deserializer data,please check serialization configrations: ", e);
        }
    }

    protected abstract RPCResponse doHandle(RPCRequest request, Map attachments);

    public Serializer getSerializer() {
        return serializer;
    }

}
