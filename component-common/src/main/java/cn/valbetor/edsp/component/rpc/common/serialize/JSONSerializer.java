/*
 * Turns objects into JSON bytes and back with fastjson, and is registered under the name json for
 * Serializer lookup.
 */
package cn.valbetor.edsp.component.rpc.common.serialize;

import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.base.utils.LogUtils;

import com.alibaba.fastjson.JSON;

import org.slf4j.Logger;

@SpiMeta(name = "json")
public class JSONSerializer implements Serializer{

	private static final Logger sysLog = LogUtils.getSysLogger();

	@Override
	public byte[] serialize(Object obj) {
		if(null == obj){
			sysLog.warn("object is null");
			// A null object gives an empty array, not the bytes of a JSON null.
			return new byte[]{};
		}
		return JSON.toJSONBytes(obj);
	}

	@Override
	public <T> T deserialize(byte[] bytes, Class<?> clazz) {
		if(null == bytes){
			sysLog.error("data or clazz is null");
			// Only a null byte array is rejected here; the class goes straight to fastjson.
			throw new RuntimeException("data or clazz is null, cannot be deserialized");
		}
		return JSON.parseObject(bytes, clazz);
	}

}
