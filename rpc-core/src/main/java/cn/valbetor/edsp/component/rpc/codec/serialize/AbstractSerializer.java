/*
 * Base serializer that screens null input before reaching the subclass hooks. A null object
 * serializes to null with a warning, while null deserialize input throws. Deserializing the
 * RPCParamType.empty_codec marker returns null without calling doDeserialize.
 */
package cn.valbetor.edsp.component.rpc.codec.serialize;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;

import org.slf4j.Logger;

public abstract class AbstractSerializer implements Serializer {

    private static final Logger sysLog = LogUtils.getSysLogger();


    public <E> E serialize(Object obj) {
        if (null == obj) {
            sysLog.warn("object is null");
            return null;
        }
        return doSerialize(obj);
    }


    public <T> T deserialize(Object obj, Class<T> clazz) {
        if (null == obj) {
            sysLog.error("data or clazz is null");
            throw new RuntimeException("data or clazz is null, cannot be deserialized");
        }

        // The marker is the String "empty", so only String input can match; byte-array data never
        // equals it and goes on to doDeserialize.
        if(obj.equals(RPCParamType.empty_codec.getValue())){
            return null;
        }

        return doDeserialize(obj, clazz);
    }

    /**
     * Both hooks are package-private, so subclasses must sit in this package.
     */
    abstract <E> E doSerialize(Object obj);

    abstract <T> T doDeserialize(Object data, Class<T> clazz);
}
