package cn.valbetor.edsp.component.rpc.transport.api;

import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;

/**
 * rpc异步调用方式的future
 */
public interface RPCFuture {
	/**
	 * 获得结果，阻塞模式
	 * 
	 * @throws RPCTimeoutException
	 *             rpc timeout
	 * @return result
	 */
	public Object get() throws RPCTimeoutException;

	/**
	 * 获得结果，阻塞模式
	 * 
	 * @throws RPCTimeoutException
	 *             rpc timeout
	 * @return data
	 */
	public Object getData() throws RPCTimeoutException;

	/**
	 * 设置回调
	 * 
	 * @param callback
	 */
	public void setCallback(RPCCallback callback);

	/**
	 * 判断是否完成
	 */
	public boolean isDone();
}
