/*
 * Sends RPC requests as one-way messages. init turns the URL into a single producer setting and
 * hands it to the MQ library's default client. call publishes the request and builds a success
 * response locally once the library reports no error, and refresh re-runs init. destroy only
 * clears the availability flag that init sets.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.client.mq;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.TransportException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.transport.api.Client;
import cn.valbetor.edsp.midware.base.model.URL;

import com.hfbank.mq.core.common.ClientFactory;
import com.hfbank.mq.core.common.IClient;
import com.hfbank.mq.core.config.Config;
import com.hfbank.mq.core.config.ProducerConfig;
import com.hfbank.mq.core.entity.MQRequest;
import com.hfbank.mq.core.entity.MQResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MQ客户端：请求经MQ客户端发往URL所指broker上以服务key命名的队列，发出即返回成功
 */
public class MqClient implements Client {

	private URL url;

	private IClient iclient;

	private boolean available = false;

	@Override
	public void init(URL url) {
		this.url = url;
		IClient client = ClientFactory.getDefalutClient();
		client.initConfigs(getConfigs(url));
		this.iclient = client;
		// Set after initConfigs, so a first init that throws leaves the client unavailable.
		this.available = true;
	}

	@Override
	public RPCResponse call(RPCRequest request, Map<String, Object> attachments) throws Exception {
		MQResponse mqResponse = iclient.send(MQRequest.buildMQReqeust(request, InvokeUtils.getServiceKey(request), null));
		// An error reported by the library becomes a TransportException with its cause; success
		// means only that the message was sent, since no provider result ever comes back.
		if (mqResponse.isError()) {
			throw new TransportException("Mq asynchronous call failed", mqResponse.getError());
		}
		//不等待服务端应答，送达即成功
		RPCResponse response = new RPCResponse(request.getId());
		// Code and description are the RPCParamType defaults; the MQ test expects the code header
		// to read 200.
		response.setHeader(RPCParamType.default_Code.getName(), RPCParamType.default_Code.getValue());
		response.setHeader(RPCParamType.default_Desc.getName(), RPCParamType.default_Desc.getValue());
		return response;
	}

	/**
	 * 配置来自URL，按新URL重建MQ客户端
	 */
	@Override
	public void refresh(URL url) {
		init(url);
	}

	/**
	 * 一个生产者：broker为URL地址，队列为URL的服务key，用户名密码取URL参数
	 */
	private List<Config> getConfigs(URL url) {
		ProducerConfig producerConfig = new ProducerConfig();
		producerConfig.setBrokerUrl(url.getParameter(RPCParamType.mqProtocol_ha.getName(), RPCParamType.mqProtocol_ha.getValue())
				+ ":(tcp://" + url.getAddress() + ")");
		// The queue is the URL's service key; in the MQ test, service svc with group g and version
		// 1.0 is read back from queue svc_g_1.0.
		producerConfig.setDestName(InvokeUtils.getServiceKey(url));
		producerConfig.setUserName(url.getParameter("username"));
		producerConfig.setPassword(url.getParameter("password"));
		List<Config> configs = new ArrayList<Config>();
		configs.add(producerConfig);
		return configs;
	}

	@Override
	public void destroy() {
		this.available = false;
	}

	@Override
	public boolean isAvailable() {
		return this.available;
	}

	@Override
	public URL getUrl() {
		return this.url;
	}
}
