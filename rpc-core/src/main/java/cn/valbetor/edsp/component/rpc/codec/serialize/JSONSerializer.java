/*
 * Serializes objects to fastjson JSON bytes and parses them back into the requested class.
 */
package cn.valbetor.edsp.component.rpc.codec.serialize;

import com.alibaba.fastjson.JSON;

public class JSONSerializer extends AbstractSerializer {

    public byte[] doSerialize(Object obj) {
        return JSON.toJSONBytes(obj);
    }


    public <T> T doDeserialize(Object data, Class<T> clazz) {
        // Data must be a byte array; any other type fails the cast.
        return JSON.parseObject((byte[])data,clazz);
    }

}
