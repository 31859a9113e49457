/*
 * Smooth weighted round robin: each call raises every referer's running value by its weight, picks
 * the largest, and lowers that one by the sum of all weights. The running values live in a static
 * map shared by all instances and services, and each round runs under that map's lock.
 */
package cn.valbetor.edsp.component.rpc.cluster.loadbalance;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 该种算法权重轮训 但是不是按顺序 轮训 这种算法中既能保证权重的依次保证性又能平滑<br/>
 * 
 */
public class SmoothRoundRobinLoadBalance extends AbstractLoadBalance {


    /**
     * 定义map存放当前所有referer的权重
     */
    private static final Map<Referer, Integer> map = new HashMap<Referer, Integer>();


    @Override
    public Referer doSelect(Collection<Referer> refererCollection, RPCRequest request) {

        //map为所有实例共用，一轮的累加、选取与扣减都在锁内完成
        synchronized (map) {
            //初始化map
            initMap(refererCollection);
            //记录当前权重最高的referer
            Referer referer = null;
            //定义一个总的权重值
            int total = 0;
            for (Iterator<Referer> iterator = refererCollection.iterator(); iterator.hasNext(); ) {
                Referer re = iterator.next();
                //取得指定referer的位置 然后取出值进行累加
                map.put(re,
                        map.get(re) + re.getUrl().getParameter(
                                RPCParamType.weight.getName(), RPCParamType.weight.getIntValue()));
                total += re.getUrl().getParameter(
                        RPCParamType.weight.getName(), RPCParamType.weight.getIntValue());

                //记录referer和weight
                if (referer == null || map.get(referer) < map.get(re)) {
                    // The strict comparison keeps the earlier referer on a tie. For weights A=5,
                    // B=1, C=1, seven calls pick A, A, B, A, C, A, A and leave all three running
                    // values back at 0, so A is spread out rather than picked five times in a row.
                    referer = re;
                }
            }

            //将选中referer的当前权重减去总权重
            map.put(referer, map.get(referer) - total);
            return referer;
        }
    }

    /**
     * 初始化map<br/>
     *
     * @param refererCollection refererCollection
     */
    private void initMap(Collection<Referer> refererCollection) {

        //对map进行赋值,将所有的实例放到map中
        for (Iterator<Referer> iterator = refererCollection.iterator(); iterator.hasNext(); ) {
            // A new referer starts at 0 while the others keep their accumulated values.
            Referer referer = iterator.next();
            //如果未找到实例则放到map中值为0(int类型的0 防止空指针)
            if (map.get(referer) == null) {
                map.put(referer, 0);
            }
        }
    }
}
