package cn.valbetor.edsp.component.rpc;

import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

/**
 *抽象服务提供者<br/>
 */

public interface Referer extends Caller {

    /**
     * Gets origin url.
     *
     * @return the origin url
     */
    URL getOriginUrl();

    /**
     * Refresh
     *
     * @param attachments attachments
     */
    void refresh(Map<String, String> attachments);
}
