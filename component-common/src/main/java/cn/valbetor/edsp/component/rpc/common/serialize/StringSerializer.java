/*
 * Converts values to and from UTF-8 text, registered as string; deserialize ignores the class and
 * always yields a String.
 */
package cn.valbetor.edsp.component.rpc.common.serialize;

import cn.valbetor.edsp.component.base.core.SpiMeta;

import io.netty.util.CharsetUtil;

@SpiMeta(name = "string")
public class StringSerializer implements Serializer{

	@Override
	public byte[] serialize(Object obj) {
		// String.valueOf turns a null object into the four bytes of "null".
		return String.valueOf(obj).getBytes(CharsetUtil.UTF_8);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T deserialize(byte[] bytes, Class<?> clazz) {
		return (T) new String(bytes, CharsetUtil.UTF_8);
	}

}
