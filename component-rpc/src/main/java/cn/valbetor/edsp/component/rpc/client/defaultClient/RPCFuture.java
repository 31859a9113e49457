/*
 * Matches responses to waiting callers through a static map keyed by request id. Creating a future
 * registers it, start resets its clock, received removes and completes it, and get waits for what
 * is left of the timeout. A timed-out get also removes the entry, so a late response finds
 * nothing.
 */
package cn.valbetor.edsp.component.rpc.client.defaultClient;

import cn.valbetor.edsp.component.rpc.common.exception.RPCTimeoutException;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 一次调用的结果：以请求id登记，收到同一id的响应时完成
 */
public class RPCFuture {

    /**
     * Shared by every client in the process, so request ids must not repeat while their calls are
     * in flight.
     */
    private static final Map<Long, RPCFuture> futures = new ConcurrentHashMap<Long, RPCFuture>();

    private final RPCRequest request;

    private final int timeout;

    private final CountDownLatch latch = new CountDownLatch(1);

    private volatile long start = System.currentTimeMillis();

    /**
     * Written by the I/O thread before the latch opens, and read by the waiting thread after.
     */
    private volatile RPCResponse response;

    public RPCFuture(RPCRequest request, int timeout) {
        this.request = request;
        this.timeout = timeout;
        futures.put(request.getId(), this);
    }

    /**
     * 请求开始发送，超时时间从此刻算起
     */
    public static void start(RPCRequest request) {
        RPCFuture future = futures.get(request.getId());
        if (future != null) {
            future.start = System.currentTimeMillis();
        }
    }

    /**
     * 收到响应，完成对应请求的future
     */
    public static void received(RPCResponse response) {
        RPCFuture future = futures.remove(response.getRequestId());
        if (future != null) {
            future.response = response;
            future.latch.countDown();
        }
    }

    /**
     * 等待响应，超时抛出RPCTimeoutException
     */
    public RPCResponse get() throws InterruptedException {
        // Example: timeout 3000, start at 1000, now 1500 gives 2500 ms left. A negative remainder
        // becomes 0, so the latch is only checked once.
        long remain = start + timeout - System.currentTimeMillis();
        if (latch.await(Math.max(remain, 0), TimeUnit.MILLISECONDS)) {
            return response;
        }
        futures.remove(request.getId());
        throw new RPCTimeoutException("请求[" + request.getId() + "]等待响应超时(" + timeout + "ms), header:" + request.getHeader());
    }
}
