/*
 * Calls the remote service once through the referer chosen by the load balancer, and lets any
 * exception from selection or the call reach the caller without retry.
 */
package cn.valbetor.edsp.component.rpc.cluster.ha;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

@SpiMeta(name = "failfast")
public class FailfastHaStrategy extends AbstractHaStrategy{

	/**
	 * 调用远程服务
	 * 
	 * @param request
	 *            请求报文
	 * @return 调用结果
	 * @throws Throwable
	 *             调用异常
	 */
	@Override
	public RPCResponse call(RPCRequest request, LoadBalance loadBalance) throws Throwable {
		Referer refer = loadBalance.select(request);
		return refer.call(request);
	}

}
