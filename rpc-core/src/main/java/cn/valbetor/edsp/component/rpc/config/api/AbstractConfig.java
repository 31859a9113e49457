package cn.valbetor.edsp.component.rpc.config.api;

/**
 * 公共发布订阅配置
 */
public abstract class AbstractConfig implements Config {
}
