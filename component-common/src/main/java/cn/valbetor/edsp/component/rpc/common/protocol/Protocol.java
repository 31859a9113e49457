package cn.valbetor.edsp.component.rpc.common.protocol;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import io.netty.channel.ChannelPipeline;

@Spi(scope= Scope.SINGLETON)
public interface Protocol<Req,Res> {

    /**
     * 协议在管道中的初始化，
     * 如粘包拆包，定长编码解码等
     * @param channelPipeline
     * @param isServer 是否是服务端
     */
    void init(ChannelPipeline channelPipeline,boolean isServer);

    /**
     * 编码成请求
     * @param request 请求
     */
    Req encodeRequest(RPCRequest request);

    /**
     * 编码成响应
     * @param response 响应
     */
    Res encodeResponse(RPCResponse response);

    /**
     * 解码一个请求
     * @param request
     * @return
     */
    RPCRequest decodeRequest(Req request);

    /**
     * 解码一个响应
     * @param response
     * @return
     */
    RPCResponse decodeResponse(Res response);
}
