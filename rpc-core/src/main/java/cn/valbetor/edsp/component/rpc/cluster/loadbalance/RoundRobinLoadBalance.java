/*
 * Weighted round robin with two counters per service key, held in static maps shared by all
 * instances. When weights differ, one counter cycles through 0 to maxWeight-1 and only referers
 * whose weight exceeds the current value stay; a single survivor is returned at once. Otherwise,
 * or among several survivors, the other counter picks by plain rotation.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.AtomicPositiveInteger;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 轮询，按权重设置轮询。<br/>
 *
 */

@Deprecated
public class RoundRobinLoadBalance extends AbstractLoadBalance {

    private static final ConcurrentMap<String, AtomicPositiveInteger> sequences
            = new ConcurrentHashMap<String, AtomicPositiveInteger>();

    private static final ConcurrentMap<String, AtomicPositiveInteger> weightSequences
            = new ConcurrentHashMap<String, AtomicPositiveInteger>();

    @Override
    public Referer doSelect(Collection<Referer> refererCollection, RPCRequest request) {
        List<Referer> referers = new ArrayList<>(refererCollection);
        // Both counters are keyed by the first referer's service key.
        String key = InvokeUtils.getServiceKey(referers.get(0).getUrl());

        int length = referers.size();

        int maxWeight = 0; // 获取一组的最大权重
        int minWeight = Integer.MAX_VALUE; // 获取最小权重

        for (int i = 0; i < length; i++) {
            Referer referer = null;
            try {
                referer = referers.get(i);
            } catch (IndexOutOfBoundsException e) {
                continue;
            }
            int weight = referer.getUrl().getParameter(
                    RPCParamType.weight.getName(), RPCParamType.weight.getIntValue());
            maxWeight = Math.max(maxWeight, weight);
            minWeight = Math.min(minWeight, weight);
        }

        // The filter runs only when some weight is positive and the weights are not all equal;
        // since currentWeight is below maxWeight, the heaviest referer always passes. For weights
        // A=1 and B=3, currentWeight 0 keeps both, while 1 and 2 keep only B, which then gets the
        // call outright.
        if (maxWeight > 0 && minWeight < maxWeight) {
            AtomicPositiveInteger weightSequence = weightSequences.get(key);
            if (weightSequence == null) {
                // putIfAbsent followed by get makes racing threads end up with the same counter
                // for the key.
                weightSequences.putIfAbsent(key, new AtomicPositiveInteger());
                weightSequence = weightSequences.get(key);
            }
            int currentWeight = weightSequence.getAndIncrement() % maxWeight;
            List<Referer> weightReferers = new ArrayList<>();
            for (Referer referer : referers) {
                if (referer.getUrl().getParameter(
                        RPCParamType.weight.getName(), RPCParamType.weight.getIntValue()) > currentWeight) {
                    weightReferers.add(referer);
                }
            }
            int weightLength = weightReferers.size();
            if (weightLength == 1) {
                return weightReferers.get(0);
            } else if (weightLength > 1) {
                referers = weightReferers;
                length = referers.size();
            }
        }

        AtomicPositiveInteger sequence = sequences.get(key);
        if (sequence == null) {
            sequences.putIfAbsent(key, new AtomicPositiveInteger());
            sequence = sequences.get(key);
        }
        // The rotation counter advances on every call that reaches here, whether the list was
        // narrowed or not.
        return referers.get(
                sequence.getAndIncrement() %
                        (length <= referers.size() ? length : referers.size()));
    }
}
