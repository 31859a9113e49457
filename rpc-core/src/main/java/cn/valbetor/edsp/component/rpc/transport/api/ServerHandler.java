package cn.valbetor.edsp.component.rpc.transport.api;

/**
 * 服务器处理器
 *
 */
public interface ServerHandler {
}
