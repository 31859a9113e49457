package cn.valbetor.edsp.component.rpc.filter;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.common.ActiveCounts;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.FilterException;
import cn.valbetor.edsp.component.rpc.common.filter.Filter;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.referer.AbstractReferer;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Caps concurrent calls per service key, using the consumer_activeLimit parameter of the URL that
 * FirstFilter stored under "urlKey".
 */
@SpiMeta
@Activation(sequence = 21, key = "consumer")
public class ActiveLimitFilter extends Filter<RPCRequest, RPCResponse> {

    private static final Logger logger = LogUtils.getSysLogger();

    public String getFilterId() {
        return getClass().getSimpleName();
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public boolean doBefore(final RPCRequest req, final RPCResponse res, final Object... args)
            throws Throwable {
        Map<String, Object> attachements = (Map<String, Object>) args[1];
        URL serviceUrl = (URL) attachements.get("urlKey");
        String serviceKey = serviceUrl.getServiceKey();
        // Every call is counted, limited or not, because doAfter releases one count for every call.
        int currentActive = (int) ActiveCounts
                .beginActiveCounts(serviceKey);
        try {
            int maxLimit = Integer
                    .parseInt(serviceUrl.getParameter(
                            RPCParamType.consumer_activeLimit.getName(),
                            RPCParamType.consumer_activeLimit.getValue()));
            if (logger.isDebugEnabled()) {
                logger.debug("服务并发限制大小为:" + maxLimit);
            }
            // 如果最大数为0则不进行流控操作
            if (maxLimit > 0) {
                // The count is taken before the check. A rejected call's count is released by
                // doAfter, which the chain runs even when doBefore throws, so it holds no slot.
                // With a limit of 10, a count of 10 passes and 11 is rejected.
                if (currentActive > maxLimit) {
                    throw new FilterException(String.format(
                            "请求[%s]活跃并发数达到上限[%s]", serviceKey, maxLimit));
                }
            }
            return true;
        } catch (NumberFormatException e) {
            // A non-numeric limit fails the call instead of turning the check off.
            throw new FilterException("您输入的并发控制信息错误！", e);
        }

    }

    /**
     * Releases the count for the key built from the referer's service URL.
     */
    @Override
    public void doAfter(final RPCRequest request, final RPCResponse response, final Object... args)
            throws Throwable {

        AbstractReferer referer = (AbstractReferer) args[0];
        String serviceKey = referer.getServiceUrl().getServiceKey();
        ActiveCounts.endActiveCounts(serviceKey);
    }
}
