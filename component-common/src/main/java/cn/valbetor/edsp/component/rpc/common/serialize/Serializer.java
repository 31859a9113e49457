package cn.valbetor.edsp.component.rpc.common.serialize;

import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;

/**
 * Singleton scope shares one instance per implementation, so serializers must keep no per-call
 * state.
 */
@Spi(scope = Scope.SINGLETON)
public interface Serializer {
	
	/**
	 * 序列化对象
	 * 
	 * @param obj
	 * @return
	 */
	public byte[] serialize(Object obj);
	
	/**
	 * 反序列化，得到对象
	 * 
	 * @param bytes
	 * @param clazz
	 * @return
	 */
	public <T> T deserialize(byte[] bytes, Class<?> clazz);
}
