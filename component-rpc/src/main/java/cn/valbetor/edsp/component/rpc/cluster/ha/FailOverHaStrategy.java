/*
 * Calls a remote service through a load balancer, retrying on any failure except a timeout. The
 * attempt count comes from the strategy URL. Each attempt asks the load balancer for a referer
 * anew. If every attempt fails, an RpcException wrapping the last cause is thrown.
 */
package cn.valbetor.edsp.component.rpc.cluster.ha;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.utils.LogUtils;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.cluster.LoadBalance;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import org.slf4j.Logger;

@SpiMeta(name = "failover")
public class FailOverHaStrategy extends AbstractHaStrategy {

	private static final Logger logger = LogUtils.getSysLogger();

	/**
	 * 调用远程服务
	 * 
	 * @return 调用结果
	 * @throws Throwable
	 *             调用异常
	 */
	@Override
	public RPCResponse call(RPCRequest request, LoadBalance loadBalance) throws Throwable {

		String retryValue = this.getUrl().getParameter(RPCParamType.retry_key.getName(), RPCParamType.retry_key.getValue());

		// The original payload is saved once so every attempt starts from the same data, even if
		// an earlier attempt changed the request.
		Object data = request.getData();
		
		Throwable ex = null;

		// A non-numeric retry value makes parseInt throw NumberFormatException before any call is
		// made.
		int retry = Integer.parseInt(retryValue);
		// retry counts total attempts, not extra ones: with retry 3 the service is called at most
		// three times.
		for (int i = 0; i < retry; i++) {

			Referer referer = null;
			RPCResponse response = null;
			// 每次重试前恢复原始请求数据
			request.setData(data);
			try {
				referer = loadBalance.select(request);
				response = referer.call(request);
				// The warning is logged only when an earlier attempt failed, so first-try
				// successes stay silent.
				if(ex != null && logger.isWarnEnabled()) {
					logger.warn("在调用" + request.getHeader("serviceId") + "服务时重试了" + (i + 1) + "次,调用成功！！！" + (ex == null ? " " : "上一次调用失败的原因：" + ex.getMessage()));
				}
				return response;
			} catch (RPCTimeoutException e) {
				// A timeout ends the loop at once with no further attempts.
				throw e;
			} catch (Throwable e) {
				// Any other failure, including one thrown by select, is kept as the cause and the
				// loop tries again.
				ex = e;
			}

		}
		// Only the last failure is reported, because each failure overwrites the one before; with
		// a retry of 0 or less no call is made and there is none.
		String msg = "调用" + request.getHeader("serviceId") + "服务时重试了：" + retry + "次,全部失败！最后一次重试的异常信息为：" + (ex == null ? null : ex.getMessage());
		logger.error(msg);
		throw new RpcException(msg, ex);

	}
}
