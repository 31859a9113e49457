package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.component.rpc.Caller;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;

/**
 * 应用集群<br/>
 */

public interface Cluster extends Caller, NotifyListener {

    /**
     * 初始化连接信息等<br/>
     * @param url url
     */
    void init(URL url);

    /**
     * 打开与应用提供方的连接<br/>
     * @param url url
     */
    void createReferer(URL url);
}
