/*
 * Calls one provider through a transport client made by RPCClientManager for the URL. The request
 * payload is serialized before sending, and the response payload is deserialized into a class
 * named by a response header, or String without it. The serializer is chosen by the URL's
 * serializer name parameter, both at construction and on refreshClient.
 */
package cn.valbetor.edsp.component.rpc.referer.defaultRef;

import cn.valbetor.edsp.component.rpc.codec.serialize.Serializer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RemotingException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.referer.AbstractReferer;
import cn.valbetor.edsp.component.rpc.transport.api.Client;
import cn.valbetor.edsp.component.rpc.transport.api.RPCClientManager;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

import org.slf4j.Logger;

public class DefaultRpcReferer extends AbstractReferer {

	private static final Logger sysLog = LogUtils.getSysLogger();
	private Client rpcClient;
	private Serializer serializer;

	public DefaultRpcReferer(URL url) {
		super(url);
		this.serializer = (Serializer) ExtensionUtil.getExtensionPointImpl("rpc-core.serializer", "rpc-core.serializer." + url.getParameter(
				RPCParamType.serializer_name.getName(), RPCParamType.serializer_name.getValue()));
		this.rpcClient = RPCClientManager.create(url);
	}
	@Override
	public RPCResponse doCall(RPCRequest request, Map<String, Object> attachments) throws Exception {
		RPCResponse response = null;
		// The request's payload is replaced by its serialized bytes in place. FailOverHaStrategy
		// puts the original payload back before each retry, so a retry does not serialize the
		// bytes again.
		request.setData(serializer.serialize(request.getData()));
		try {
			response = rpcClient.call(request, attachments);
		}catch (Exception e) {
			if (sysLog.isDebugEnabled()){
				sysLog.debug("Remote Calling Exception,serviceUrl:" + this.getUri() + "  cause:",e);
			}
			throw e;
		}
		// String is used unless the response names a class in the serializer_class header. A name
		// that cannot be loaded fails as a RemotingException before deserialization is tried.
		Class<?> clazz = String.class;
		if(response.getHeader().containsKey(RPCParamType.serializer_class.getName())){
			try{
				clazz = Class.forName(response.getHeader(RPCParamType.serializer_class.getName()));
			}catch(ClassNotFoundException e){
				throw new RemotingException("Failed to Deserializer Object,unknow serialized Object:" + response.getHeader(RPCParamType.serializer_class.getName()),e);
			}
		}
		try{
			// Any deserialization failure is wrapped in a RemotingException that keeps the cause.
			response.setData(serializer.deserialize(response.getData(), clazz));
		}catch(Exception e){
			throw new RemotingException("Failed to Deserializer data,please check serialization configrations: ",e);
		}
		return response;
	}
	@Override
	public void refreshClient(URL url) {
		this.serializer = (Serializer) ExtensionUtil.getExtensionPointImpl("rpc-core.serializer", "rpc-core.serializer." + url.getParameter(
				RPCParamType.serializer_name.getName(), RPCParamType.serializer_name.getValue()));
		// Only the serializer and the client are refreshed. The client object itself stays the
		// same.
		this.rpcClient.refresh(url);
	}
	
	@Override
	public void destroy() {
		// The client is released by the original URL, the one the referer was built with.
		RPCClientManager.destroy(this.getOriginUrl());
		super.destroy();
	}

}
