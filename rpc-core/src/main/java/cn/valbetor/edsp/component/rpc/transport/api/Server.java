/*
 * Server-side transport contract registered under the rpc-core.server point: init supplies the URL
 * and the MessageHandler that will process incoming messages, and startup starts serving.
 */
package cn.valbetor.edsp.component.rpc.transport.api;

import cn.valbetor.edsp.component.rpc.Node;
import cn.valbetor.edsp.component.rpc.rpcx.handler.api.MessageHandler;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSAPI;
import cn.valbetor.edsp.midware.base.model.URL;

/**
 * 服务端
 *
 */
@LTTSAPI
public interface Server extends Node, IReplaceExtension {
    public static final String POINT = "rpc-core.server";

    /**
     * 初始化
     * @param url
     * @param handler
     */
    public void init(URL url, MessageHandler handler);

    /**启动*/
    public void startup();
}
