/*
 * Single entry point through which a server hands each decoded message to a handler.
 */
package cn.valbetor.edsp.component.rpc.rpcx.handler.api;

import java.util.Map;

public interface MessageHandler {
    public static final String POINT = "rpc-core.messageHandlerFactory";

    public Object handle(Object ctx, Object message, Map attachments);

}
