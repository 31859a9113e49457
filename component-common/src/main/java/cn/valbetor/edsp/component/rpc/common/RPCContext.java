/*
 * Holds per-thread call state in a ThreadLocal: the request being handled, its response, the
 * caller's address and an async future. init replaces whatever context the thread had with a fresh
 * one bound to a request, getContext lazily creates an empty one, and destroy removes it. On
 * pooled threads destroy has to run after each call, or the next task on that thread sees the
 * previous context.
 */
package cn.valbetor.edsp.component.rpc.common;

import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;

import java.net.InetSocketAddress;

/**
 * 线程上下文：当前处理的请求、响应、调用方地址，以及异步调用的future
 */
public class RPCContext {

    private static final ThreadLocal<RPCContext> LOCAL = new ThreadLocal<RPCContext>();

    private RPCRequest request;

    private RPCResponse response;

    private InetSocketAddress remoteAddress;

    /**
     * 异步调用的future（RPCFuture），此处无法引用其类型
     */
    private Object future;

    /**
     * 当前线程的上下文，没有时新建
     */
    public static RPCContext getContext() {
        RPCContext context = LOCAL.get();
        if (context == null) {
            // Created with all fields null, so getRequest returns null until init binds a request.
            context = new RPCContext();
            LOCAL.set(context);
        }
        return context;
    }

    /**
     * 以请求开始当前线程新的上下文
     */
    public static RPCContext init(RPCRequest request) {
        // A new object is stored instead of reusing the current one, so the response, address and
        // future left by an earlier call on this thread are dropped.
        RPCContext context = new RPCContext();
        context.request = request;
        LOCAL.set(context);
        return context;
    }

    public static void destroy() {
        LOCAL.remove();
    }

    public RPCRequest getRequest() {
        return request;
    }

    public RPCResponse getResponse() {
        return response;
    }

    public void setResponse(RPCResponse response) {
        this.response = response;
    }

    public void setRemoteAddress(InetSocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public Object getFuture() {
        return future;
    }

    public void setFuture(Object future) {
        this.future = future;
    }
}
