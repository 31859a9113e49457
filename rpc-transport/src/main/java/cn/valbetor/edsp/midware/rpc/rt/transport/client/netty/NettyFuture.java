/*
 * Completion is shared through the static FUTURES map. The constructor adds the future under its
 * request id, received removes it and releases the latch, and get removes it itself when the wait
 * fails. Whichever of these removes the entry first decides the outcome, so a reply arriving after
 * a timeout finds nothing and is dropped.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.client.netty;

import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.transport.api.RPCCallback;
import cn.valbetor.edsp.component.rpc.transport.api.RPCFuture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 一次请求的future：创建时以请求id登记，收到同一id的响应时完成，超时未完成时get抛出RPCTimeoutException
 */
public class NettyFuture implements RPCFuture {

	private static final Map<Long, NettyFuture> FUTURES = new ConcurrentHashMap<Long, NettyFuture>();

	private final RPCRequest request;

	private final int timeout;

	/**
	 * volatile because start() may reset it on the sending thread while get reads it on the
	 * caller's thread.
	 */
	private volatile long start = System.currentTimeMillis();

	private final CountDownLatch done = new CountDownLatch(1);

	private volatile RPCResponse response;

	private RPCCallback callback;

	public NettyFuture(RPCRequest request, int timeout) {
		this.request = request;
		this.timeout = timeout;
		FUTURES.put(request.getId(), this);
	}

	/**
	 * 请求发出时调用，超时从此刻算起
	 */
	public static void start(RPCRequest request) {
		NettyFuture future = FUTURES.get(request.getId());
		if (future != null) {
			future.start = System.currentTimeMillis();
		}
	}

	/**
	 * 收到响应时调用；已超时的请求的响应被丢弃
	 */
	public static void received(RPCResponse response) {
		NettyFuture future = FUTURES.remove(response.getRequestId());
		if (future != null) {
			// response is set before countDown, so a get released by the latch returns it.
			future.response = response;
			future.done.countDown();
		}
	}

	@Override
	public RPCResponse get() throws RPCTimeoutException {
		try {
			// The wait is the time left from start: with timeout 3000, start at 1000 and get at
			// 2500, it waits 1500 ms. Past the deadline it waits 0 ms, which still succeeds if the
			// reply is already in.
			long wait = start + timeout - System.currentTimeMillis();
			if (!done.await(Math.max(wait, 0), TimeUnit.MILLISECONDS)) {
				FUTURES.remove(request.getId());
				throw new RPCTimeoutException("request " + request.getId() + " timed out after " + timeout + "ms");
			}
		} catch (InterruptedException e) {
			FUTURES.remove(request.getId());
			// The interrupt flag is restored before rethrowing so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new RPCTimeoutException(e);
		}
		return response;
	}

	@Override
	public Object getData() throws RPCTimeoutException {
		return get().getData();
	}

	@Override
	public void setCallback(RPCCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean isDone() {
		return done.getCount() == 0;
	}
}
