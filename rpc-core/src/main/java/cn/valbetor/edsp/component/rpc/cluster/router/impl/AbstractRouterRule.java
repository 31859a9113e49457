package cn.valbetor.edsp.component.rpc.cluster.router.impl;

import cn.valbetor.edsp.component.rpc.cluster.router.RouterRule;

/**
 * 
 * 路由规则实现的抽象类
 *
 */
public abstract class AbstractRouterRule implements RouterRule {

}
