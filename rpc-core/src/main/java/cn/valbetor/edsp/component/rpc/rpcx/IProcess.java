package cn.valbetor.edsp.component.rpc.rpcx;

/**
 * 处理逻辑的总称，代表客户端和服务端双方面的处理器，或者叫拦截器。
 */
public interface IProcess {

}
