/*
 * Places the referer's service URL into the per-call attachments map under "urlKey", where
 * ClientTraceFilter, ActiveLimitFilter and QPSLimiteFilter read it. Its activation sequence of 1
 * is the lowest among these consumer filters, and it never rejects a call.
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.common.filter.Filter;
import cn.valbetor.edsp.component.rpc.common.filter.IFilter;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.referer.AbstractReferer;

import java.util.Map;

@SpiMeta
@Activation(sequence = 1, key = "consumer")
public class FirstFilter extends Filter<RPCRequest, RPCResponse> implements IFilter<RPCRequest, RPCResponse> {

    public String getFilterId() {
        return getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean doBefore(RPCRequest request, RPCResponse rpcResponse, Object... args) throws Throwable {
        // args[0] must be the AbstractReferer and args[1] the mutable attachments map, or the
        // casts fail.
        AbstractReferer referer = (AbstractReferer) args[0];
        Map<String, Object> attachements = (Map<String, Object>) args[1];
        attachements.put("urlKey", referer.getServiceUrl());
        return true;
    }
    
}
