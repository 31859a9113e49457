/*
 * Pass-through serializer: both directions return the given object unchanged and ignore the target
 * class.
 */
package cn.valbetor.edsp.component.rpc.codec.serialize;

public class EmptySerializer implements Serializer {

    @Override
    public Object serialize(Object obj) {
        return obj;
    }

    @Override
    public Object deserialize(Object data,Class clazz) {
        return data;
    }
}
