/*
 * Contract for turning objects into transport form and back. Both methods are generic, so the
 * caller chooses the result type.
 */
package cn.valbetor.edsp.component.rpc.codec.serialize;

import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSAPI;

@LTTSAPI
public interface Serializer extends IReplaceExtension {
    /**
     * Extension point identifier for serializer implementations.
     */
    public static final String POINT = "rpc-core.serializer";

    <E> E serialize(Object obj);

    <T> T deserialize(Object data, Class<T> clazz);

}
