package cn.valbetor.edsp.component.rpc.cluster.ha;

import cn.valbetor.edsp.component.rpc.cluster.HaStrategy;

/**
 * 高可用策略基类
 *
 */
public abstract class AbstractHaStrategy implements HaStrategy {

}
