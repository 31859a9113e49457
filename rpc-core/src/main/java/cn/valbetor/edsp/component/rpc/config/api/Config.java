package cn.valbetor.edsp.component.rpc.config.api;

/**
 * 配置项
 */
public interface Config {

}
