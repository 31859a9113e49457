/*
 * Defines the interceptor contract for the RPC call chain: each filter receives the next Caller
 * and decides whether and how to forward the request and shape the response.
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.component.rpc.Caller;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.microcore.plugin.IAdditionalExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;

import java.util.Map;

@LTTSSPI
public interface Filter extends IAdditionalExtension {

    /**
     * Extension point key; FilterManager loads implementations with this same string literal.
     */
    public final String POINT = "rpc-core.filter";

    /**
     * 执行过程拦截器
     * 
     * @param caller
     *            下一个调用者
     * @param request
     *            请求对象
     * @return 响应
     */
    public RPCResponse invoke(Caller caller, RPCRequest request, Map conf) throws Exception;

    public String getFilterId();

}
