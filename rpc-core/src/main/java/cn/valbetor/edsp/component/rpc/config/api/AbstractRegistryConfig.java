/*
 * Holds a registry URL that is set once in the constructor and read through getUrl. There is no
 * setter.
 */
package cn.valbetor.edsp.component.rpc.config.api;

import cn.valbetor.edsp.midware.base.model.URL;

/**
 * 注册中心配置
 */
public abstract class AbstractRegistryConfig extends AbstractConfig {

    /**
     * 注册中心URL
     */
    private URL url;

    public AbstractRegistryConfig(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }
}
