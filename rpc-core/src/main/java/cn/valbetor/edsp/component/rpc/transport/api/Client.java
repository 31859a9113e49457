/*
 * Client-side transport contract: a replaceable caller plugged in under the rpc-core.client point,
 * configured from a URL through init and updated through refresh.
 */
package cn.valbetor.edsp.component.rpc.transport.api;

import cn.valbetor.edsp.component.rpc.Caller;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;
import cn.valbetor.edsp.midware.base.model.URL;

/**
 * 客户端
 */
@LTTSSPI
public interface Client extends Caller, IReplaceExtension {
    public static final String POINT = "rpc-core.client";

    /**
     * 初始化
     * @param url
     */
    public void init(URL url);

    /**
     * 刷新
     * @param url
     */
    public void refresh(URL url);

}
