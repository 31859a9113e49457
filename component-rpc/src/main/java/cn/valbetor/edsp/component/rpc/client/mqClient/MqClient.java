/*
 * Sends an RPC request one way over a message queue. It stamps the local host on the request and
 * passes it to an MqMessageHandler built from the service URL. It then returns a response made
 * locally with the default code and description, because no reply is read back from the queue.
 */
package cn.valbetor.edsp.component.rpc.client.mqClient;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.client.IRPCClient;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;

import org.slf4j.Logger;

public class MqClient implements IRPCClient {
	
	private static final Logger boot = LogUtils.getBootLogger();
	
    private MqMessageHandler handler;

    /**
     * Resolved once when the client is created, then added to every outgoing request as the
     * client_host header.
     */
    private String clientHost = NetUtils.getLocalHost();

    public MqClient(URL url){
        handler = new MqMessageHandler(url);
    }

    /**
     * send
     * @Title: send
     * @param request
     * @return
     * @throws Exception
     */
    @Override
    public RPCResponse send(RPCRequest request) throws Exception {
        //重置客户端主机
        request.addHeader("client_host",clientHost);
        //发送
        handler.send(request);
        //构建返回对象
        RPCResponse response = new RPCResponse();
        // Execution only gets here if the handler did not throw, so success is reported using the
        // default code and description values.
        response.addHeader(RPCParamType.default_Code.getName(), RPCParamType.default_Code.getValue());
        response.addHeader(RPCParamType.default_Desc.getName(), RPCParamType.default_Desc.getValue());
        return response;
    }

    /**
     * close
     * @Title: close
     */
    @Override
    public void close(){
        //TODO 考虑关闭资源问题
    }
}
