/*
 * Lets an outgoing consumer call proceed only when a rate limiter allows it for the call's target
 * URL, which the filter reads from the "urlKey" attachment that FirstFilter sets.
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.common.filter.Filter;
import cn.valbetor.edsp.component.rpc.common.filter.IFilter;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.filter.qps.DefaultQPSLimiter;
import cn.valbetor.edsp.component.rpc.filter.qps.QPSLimiter;

import java.util.Map;

@SpiMeta
@Activation(sequence = 11, key = "consumer")
public class QPSLimiteFilter extends Filter<RPCRequest, RPCResponse> implements IFilter<RPCRequest, RPCResponse> {

    /**
     * One static limiter serves every instance and every call of this filter, so any state it
     * keeps is shared by all of them.
     */
    private static final QPSLimiter qpsLimiter = new DefaultQPSLimiter();

    @Override
    public boolean doBefore(final RPCRequest req, final RPCResponse res, final Object... args) throws Throwable {
        @SuppressWarnings("unchecked")
        Map<String, Object> attachements = (Map<String, Object>) args[1];
        URL url = (URL) attachements.get("urlKey");

        // The limiter's answer is returned unchanged as doBefore's result, and a missing "urlKey"
        // entry passes null to it.
        return qpsLimiter.isAllowable(url);
    }

    public String getFilterId() {
        return getClass().getSimpleName();
    }

}
