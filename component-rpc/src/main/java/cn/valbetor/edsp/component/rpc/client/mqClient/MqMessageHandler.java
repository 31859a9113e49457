/*
 * Publishes RPC requests to a message broker as a producer. The constructor turns the service URL
 * into a single ProducerConfig and initialises the client with it. That config holds the broker
 * URL, a destination named by the service key, and the credentials. send wraps each request in an
 * MQRequest keyed by the request's service key. An error flagged in the broker's response is
 * raised as a TransportException, and nothing else from the response reaches the caller.
 */
package cn.valbetor.edsp.component.rpc.client.mqClient;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.TransportException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;

import com.hfbank.mq.core.common.ClientFactory;
import com.hfbank.mq.core.common.IClient;
import com.hfbank.mq.core.config.Config;
import com.hfbank.mq.core.config.ProducerConfig;
import com.hfbank.mq.core.entity.MQRequest;
import com.hfbank.mq.core.entity.MQResponse;

import java.util.ArrayList;
import java.util.List;

public class MqMessageHandler  {

    /**
     * This handler's own client, configured with its URL's broker and queue.
     */
    private IClient iclient;
   
    public MqMessageHandler(URL url){
        // The configs are applied in the constructor so that they are in place before any send.
        iclient = ClientFactory.getDefalutClient();
        iclient.initConfigs(getConfigs(url));
    }

    /**
     * send
     * @Title: send
     * @param request
     * @throws Exception
     */
    public void send(RPCRequest request) throws Exception{
        MQResponse mqResponse = iclient.send(MQRequest.buildMQReqeust(request, InvokeUtils.getServiceKey(request), null));
        // Only the error flag is checked. A successful response body is dropped, so callers get no
        // reply data.
        if(mqResponse.isError()){
            throw new TransportException("Mq异步调用异常",mqResponse.getError());
        }
    }


    /**
        * 获取mq配置集合
     * @param url
     * @return
     */
    private List<Config> getConfigs(URL url){
        List<Config> configs = new ArrayList<Config>();
        ProducerConfig producerConfig = new ProducerConfig();
        producerConfig.setBrokerUrl(getBrokerUrl(url));
        // Each URL's service key names the destination, so requests for a service go to the
        // destination named by its key.
        producerConfig.setDestName(InvokeUtils.getServiceKey(url));
        producerConfig.setPassword(url.getParameter("password"));
        producerConfig.setUserName(url.getParameter("username"));
        configs.add(producerConfig);
        return configs;
    }

    /**
        * 获取brokerUrl
     * @param url
     * @return
     */
    private String getBrokerUrl(URL url){
        StringBuffer brokerUrl = new StringBuffer();
        brokerUrl.append(url.getParameter(RPCParamType.mqProtocol_ha.getName(),RPCParamType.mqProtocol_ha.getValue()));
        brokerUrl.append(":(").append("tcp://").append(url.getAddress()).append(")");
        return brokerUrl.toString();
    }
}
