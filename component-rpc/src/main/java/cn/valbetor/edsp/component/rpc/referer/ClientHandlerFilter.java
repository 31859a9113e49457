/*
 * Consumer filter that makes the real remote call. It reads the referer from the first filter
 * argument and invokes its doCall. Error codes in the reply header become a thrown Throwable;
 * otherwise the header and data are copied into the response owned by the chain.
 */
package cn.valbetor.edsp.component.rpc.referer;

import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.filter.Filter;
import cn.valbetor.edsp.component.rpc.common.filter.IFilter;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

@SpiMeta
@Activation(sequence = 100, key = "consumer")
public class ClientHandlerFilter extends Filter<RPCRequest,RPCResponse> implements IFilter<RPCRequest,RPCResponse> {

    private static String PRE_EXCEPTION_CODE = "53";

    private static String PRE_MIDWARE_EXCEPTION_CODE = "63";

    public String getFilterId() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean doBefore(RPCRequest request, RPCResponse rpcResponse, Object... args) throws Throwable {

        //请求
        AbstractReferer referer = (AbstractReferer) args[0];
        // args[0] must be the AbstractReferer that call() passes. doCall is protected, but it is
        // reachable here because both classes share a package.
        RPCResponse res = referer.doCall(request);
        //消息头处理
        String code = res.getHeader().get(RPCParamType.default_Code.getName());
        // A code starting with "53", such as "5301", or with "63", the midware providers' codes
        // such as "632", is raised with the description header as the message. A null code passes.
        if(code != null && (code.startsWith(PRE_EXCEPTION_CODE) || code.startsWith(PRE_MIDWARE_EXCEPTION_CODE))){
            throw new Throwable(res.getHeader(RPCParamType.default_Desc.getName()));
        }
        // The results are copied into the chain's response instead of returning res, because
        // AbstractReferer.call returns the response object it created before the chain ran.
        rpcResponse.setHeader(res.getHeader());
        rpcResponse.setData(res.getData());
        return true;
    }
}
