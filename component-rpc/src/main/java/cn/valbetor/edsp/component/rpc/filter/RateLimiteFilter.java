/*
 * Decides before each consumer call whether it may proceed, by handing the URL that the caller put
 * under "urlKey" in the attachments map to a rate limiter. The limiter's answer is the filter's
 * answer, so a refused call is reported as false rather than as an exception.
 */
package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.common.filter.Filter;
import cn.valbetor.edsp.component.rpc.common.filter.IFilter;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.filter.qps.DefaultRateLimiter;
import cn.valbetor.edsp.component.rpc.filter.qps.QPSLimiter;

import java.util.Map;

/**
 * Shares sequence 11 with QPSLimiteFilter but uses DefaultRateLimiter, one static instance for all
 * services.
 */
@SpiMeta
@Activation(sequence = 11, key = "consumer")
public class RateLimiteFilter extends Filter<RPCRequest, RPCResponse> implements IFilter<RPCRequest, RPCResponse> {

    private static final QPSLimiter rateLimiter = new DefaultRateLimiter();

    public String getFilterId() {
        return getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean doBefore(final RPCRequest req, final RPCResponse res, final Object... args) throws Throwable {
        // The attachments map must be the second argument; a shorter args array or another type
        // there fails with a runtime exception.
        Map<String, Object> attachements = (Map<String, Object>) args[1];
        URL url = (URL) attachements.get("urlKey");
        // Without a "urlKey" entry, the request is let through unchecked.
        if (url != null) {
            // Whatever state the limiter keeps is shared across all services.
            return rateLimiter.isAllowable(url);
        }
        return true;
    }
}
