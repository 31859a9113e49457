/*
 * Rotates through referers with a per-service counter. When weights differ, it first narrows the
 * candidates using a second per-service counter. Both counters live in static maps keyed by the
 * service key of the first referer, so every balancer instance shares them across calls.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.AtomicPositiveInteger;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@SpiMeta(name = "roundrobin")
public class RoundRobinLoadBalance extends AbstractLoadBalance {

	/**
	 * 自增序列
	 */
	private static final ConcurrentMap<String, AtomicPositiveInteger> sequences = new ConcurrentHashMap<>();

	/**
	 * 权重自增序列
	 */
	private static final ConcurrentMap<String, AtomicPositiveInteger> weightSequences = new ConcurrentHashMap<>();

	@Override
	public Referer doSelect(RPCRequest request) {

		List<Referer> referers = super.getReferers();

		// get(0) needs a non-empty list, and all referers are counted under the first one's
		// service key.
		String key = InvokeUtils.getServiceKey(referers.get(0).getServiceUrl());

		int length = referers.size(); // 总个数
		int maxWeight = 0; // 最大权重
		int minWeight = Integer.MAX_VALUE; // 最小权重
		for (int i = 0; i < length; i++) {

			Referer referer = null;

			try {
				referer = referers.get(i);
			} catch (IndexOutOfBoundsException e) {
				continue;
			}

			int weight = referer.getServiceUrl().getParameter(RPCParamType.weight.getName(),
					RPCParamType.weight.getIntValue());
			maxWeight = Math.max(maxWeight, weight); // 累计最大权重
			minWeight = Math.min(minWeight, weight); // 累计最小权重

		}

		// Narrowing runs only when weights differ; equal weights fall straight through to plain
		// rotation.
		if (maxWeight > 0 && minWeight < maxWeight) {
			AtomicPositiveInteger weightSequence = weightSequences.get(key); // 获取当前权重序列
			// putIfAbsent followed by a re-read makes concurrent first callers end up holding the
			// same counter.
			if (weightSequence == null) {
				weightSequences.putIfAbsent(key, new AtomicPositiveInteger());
				weightSequence = weightSequences.get(key);
			}
			// With weights 1, 3 and 3, maxWeight is 3 and currentWeight cycles through 0, 1, 2. At
			// 0 all three qualify; at 1 and 2 only the two weight-3 referers do, so heavier
			// referers take part in more rounds.
			int currentWeight = weightSequence.getAndIncrement() % maxWeight;
			List<Referer> weightReferers = new ArrayList<Referer>(); // 实例集合

			for (Referer referer : referers) {
				if (referer.getServiceUrl().getParameter(RPCParamType.weight.getName(),
						RPCParamType.weight.getIntValue()) > currentWeight) {
					weightReferers.add(referer);
				}
			}

			int weightLength = weightReferers.size();

			// A single candidate is returned directly; several candidates replace the list used
			// for rotation below.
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

		// The plain counter advances on every call, whether or not narrowing happened, so the pick
		// is its running value modulo the current candidate count.
		return referers
				.get(sequence.getAndIncrement() % (length <= referers.size() ? length : referers.size()));
	}

}
