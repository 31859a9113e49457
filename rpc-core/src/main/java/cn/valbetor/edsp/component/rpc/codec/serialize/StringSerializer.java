/*
 * Turns any object into the UTF-8 bytes of its String.valueOf form and decodes bytes back into a
 * String.
 */
package cn.valbetor.edsp.component.rpc.codec.serialize;

import io.netty.util.CharsetUtil;

public class StringSerializer extends AbstractSerializer {

    public byte[] doSerialize(Object obj) {
        String content = String.valueOf(obj);
        return content.getBytes(CharsetUtil.UTF_8);
    }


    public <T> T doDeserialize(Object data, Class<T> clazz) {
        String str = new String((byte[])data,CharsetUtil.UTF_8);
        // The result is always a String whatever clazz is, so a caller expecting another type gets
        // a ClassCastException where it assigns the result.
        return (T)(str);
    }

}
