/*
 * Picks the referer whose address has the fewest active calls, as counted by JvmActiveCounts. All
 * referers tied at that lowest count are gathered in one scan. If their weights differ, one is
 * chosen with probability proportional to its weight; otherwise one is chosen uniformly at random.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.JvmActiveCounts;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;

@SpiMeta(name = "leastactive")
public class LeastActiveLoadBalance extends AbstractLoadBalance{
	
	private final Logger LOGGER = LogUtils.getSysLogger();

	/**
	 * 伪随机
	 */
	private final Random random = new Random();

	@Override
	public Referer doSelect(RPCRequest request){

		List<Referer> referers = super.getReferers();

		int length = referers.size(); // 总个数
		long leastActive = -1; // 记录最小的活跃值
		int leastCount = 0; // 相同最小活跃实例个数
		int[] leastIndexs = new int[length]; // 相同最小活跃实例下标
		int totalWeight = 0;
		int firstWeight = 0; // 最小活跃实例权重值

		boolean sameWeight = true; // 是否权重相同
		for (int i = 0; i < length; i++) {

			Referer referer = null;

			try {

				referer = referers.get(i);

			} catch (IndexOutOfBoundsException e) {
				continue;
			}

			URL url = referer.getServiceUrl();
			// Activity is keyed by address, so referers sharing an address share one count.
			long active = JvmActiveCounts.getActive(url.getAddress()); // 活跃值
			int weight = url.getParameter(RPCParamType.weight.getName(), RPCParamType.weight.getIntValue()); // 权重
			// A leastActive of -1 means no referer has been seen yet, so the first readable
			// referer always starts the candidate set, and any lower count later resets it.
			if (leastActive == -1 || active < leastActive) {
				// 重新记录最小活跃数
				leastActive = active;
				leastCount = 1;
				leastIndexs[0] = i;
				totalWeight = weight;
				firstWeight = weight;
				sameWeight = true;
			} else if (active == leastActive) {
				// 多个实例活跃值相同时
				leastIndexs[leastCount++] = i;
				totalWeight += weight;
				// sameWeight turns false as soon as a tied referer's weight differs from the first
				// candidate's weight.
				if (sameWeight && i > 0 && weight != firstWeight) {
					sameWeight = false; // 权重不相等
				}
			}
		}

		// 仅当只有一个最小活跃实例
		if (leastCount == 1) {
			// An index at or beyond the current list size falls back to the last referer.
			return referers.get(leastIndexs[0] < referers.size() ? leastIndexs[0] : referers.size() - 1);
		}

		// 上面提到活跃值相同时，为前提条件；若权重也相同时，直接伪随机获取实例即可
		if (!sameWeight && totalWeight > 0) {

			// 多个实例活跃值相同，但权重不相同时
			int offsetWeight = random.nextInt(totalWeight);
			// Weighted pick: with tied weights 2 and 3, the total is 5; an offset of 0 or 1 goes
			// negative after subtracting 2 and picks the first referer, while 2 to 4 pick the
			// second.
			for (int i = 0; i < leastCount; i++) {
				int leastIndex = leastIndexs[i];

				Referer referer = null;

				try {
					referer = referers.get(leastIndex);
				} catch (IndexOutOfBoundsException e) {

					if (LOGGER.isWarnEnabled()) {
						LOGGER.warn("最小活跃数负载均衡筛选异常，cause" + e);
					}
					continue;
				}

				offsetWeight -= referer.getServiceUrl().getParameter(RPCParamType.weight.getName(),
						RPCParamType.weight.getIntValue());
				if (offsetWeight < 0)
					return referers.get(leastIndex < referers.size() ? leastIndex : referers.size() - 1);
			}
		}

		// 权重相同或随机产生偏移量
		int leastIndex = leastIndexs[random.nextInt(leastCount)];
		// Reached when the tied weights are all equal or sum to zero or less, or when the weighted
		// loop ends without a pick; the choice is uniform among the tied indexes.
		return referers.get(leastIndex < referers.size() ? leastIndex : referers.size() - 1);

	}

}
