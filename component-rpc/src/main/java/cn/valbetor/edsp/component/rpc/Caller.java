package cn.valbetor.edsp.component.rpc;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

/*
 * 服务调用者
 *
 */
public interface Caller {
    /**
     * 调用服务
     *
     * @param request 调用参数
     * @return 服务响应结果
     * @throws Throwable 远程调用异常
     */
    RPCResponse call(RPCRequest request) throws Throwable;

    /**
     * 服务销毁
     */
    void destroy();
}
