package cn.valbetor.edsp.component.rpc;

import cn.valbetor.edsp.midware.base.model.URL;

/**
 * 跟注册中心链接<br/>
 */

public interface Node {

    /**
     * Destroy
     */
    void destroy();

    /**
     * Available boolean.
     *
     * @return the boolean
     */
    boolean isAvailable();

    /**
     * Gets url.
     *
     * @return the url
     */
    URL getUrl();
}
