/*
 * Base for transport endpoints, holding the codec that subclasses assign and callers read.
 */
package cn.valbetor.edsp.component.rpc.transport.api;

import cn.valbetor.edsp.component.rpc.codec.api.Codec;

public abstract class AbstractEndpoint {

    protected Codec codec;

    /**
     * 获取编解码器
     */
    public Codec getCodec() {
        return this.codec;
    }
}
