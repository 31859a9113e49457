/*
 * Picks among referers with the fewest active calls, as counted by JvmActiveCounts for each URL
 * address. A single least-active referer is returned directly; ties are broken by weighted random
 * choice when their weights differ and by uniform random choice when weights are equal or sum to
 * zero.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.JvmActiveCounts;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;

/**
 * 选择活跃数最少的服务提供者，活跃数相同的情况按权重选择，当权重相同时，则随机选择。<br/>
 *
 */
public class LeastActiveLoadBalance extends AbstractLoadBalance {

    private final Logger LOGGER = LogUtils.getSysLogger();

    private final Random random = new Random();

    @Override
    public Referer doSelect(Collection<Referer> refererCollection, RPCRequest request) {
        // Copied into a list so referers can be addressed by the indices stored in leastIndexs.
        List<Referer> referers = new ArrayList<>(refererCollection);

        int length = referers.size();
        long leastActive = -1;
        int leastCount = 0;
        int[] leastIndexs = new int[length];
        int totalWeight = 0;
        int firstWeight = 0;
        boolean sameWeight = true;

        for (int i = 0; i < length; i++) {
            Referer referer = null;
            try {
                referer = referers.get(i);
            } catch (IndexOutOfBoundsException e) {
                continue;
            }
            URL url = referer.getUrl();
            long active = JvmActiveCounts.getActive(url.getAddress());
            int weight = url.getParameter(
                    RPCParamType.weight.getName(), RPCParamType.weight.getIntValue());
            // A strictly lower count restarts the tie set with this referer alone; an equal count
            // adds it and its weight. For actives [2,1,1] and weights [10,20,30], index 0 is
            // replaced by index 1, then index 2 joins, giving leastCount 2, totalWeight 50 and
            // sameWeight false.
            if (leastActive == -1 || active < leastActive) {
                //开始计数
                leastActive = active;
                leastCount = 1;
                leastIndexs[0] = i;
                totalWeight = weight;
                firstWeight = weight;
                sameWeight = true;
            } else if (active == leastActive) {
                //依然是leastActive状态
                leastIndexs[leastCount++] = i;
                totalWeight += weight;

                if (sameWeight && i > 0
                        && (weight != firstWeight)) {
                    sameWeight = false;
                }
            }
        }
        if (leastCount == 1) {
            //leastActive状态只有一个
            return referers.get(leastIndexs[0] < referers.size() ? leastIndexs[0] : referers.size() - 1);
        }
        if (!sameWeight && totalWeight > 0) {
            // The offset falls in [0, totalWeight) and each tied referer's weight is subtracted in
            // order until it goes negative. With weights 20 and 30 above, offsets 0 to 19 choose
            // index 1 and 20 to 49 choose index 2, a 40/60 split.
            int offsetWeight = random.nextInt(totalWeight);

            for (int i = 0; i < leastCount; i++) {
                int leastIndex = leastIndexs[i];
                Referer referer = null;
                try {
                    referer = referers.get(leastIndex);
                } catch (IndexOutOfBoundsException e) {
                    if (LOGGER.isWarnEnabled()) {
                        LOGGER.warn("An exception occurred in least active loadBalance selecting (Referer) " +
                                ",cause" + e);
                    }
                    continue;
                }
                offsetWeight -= referer.getUrl().getParameter(
                        RPCParamType.weight.getName(), RPCParamType.weight.getIntValue());
                if (offsetWeight < 0) {
                    return referers.get(leastIndex < referers.size() ? leastIndex : referers.size() - 1);
                }
            }
        }
        // Reached for equal weights or a zero total: each tied referer has the same chance.
        int leastIndex = leastIndexs[random.nextInt(leastCount)];
        return referers.get(leastIndex < referers.size() ? leastIndex : referers.size() - 1);
    }
}
