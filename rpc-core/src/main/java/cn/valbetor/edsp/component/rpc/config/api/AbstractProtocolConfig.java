package cn.valbetor.edsp.component.rpc.config.api;

/**
 * 服务端协议
 */
public abstract class AbstractProtocolConfig extends AbstractConfig {
}
