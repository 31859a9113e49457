/*
 * Serializes objects to JSON text with fastjson and converts between types by round-tripping
 * through that text. Each format overload picks a fixed feature set and passes it to toJsonString.
 * toJsonString writes into an in-memory buffer using either one shared SerializeConfig or a fresh
 * one, depending on ENABLE_JSON_OPTIMIZE. parseToObject and parseToList serialize through
 * format(Object), then let fastjson bind the text to the target class.
 */
package cn.valbetor.edsp.midware.drs.common.util;

import static com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect;
import static com.alibaba.fastjson.serializer.SerializerFeature.QuoteFieldNames;
import static com.alibaba.fastjson.serializer.SerializerFeature.SortField;
import static com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue;
import static com.alibaba.fastjson.serializer.SerializerFeature.WriteNullListAsEmpty;
import static com.alibaba.fastjson.serializer.SerializerFeature.WriteNullStringAsEmpty;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.JavaBeanSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Writer;
import java.util.List;
import java.util.Map;

public class JSONUtil {

	/**
	 * 是否启动json优化
	 */
	public static boolean ENABLE_JSON_OPTIMIZE = true;

	/**
	 * Shared by all calls while optimization is on; its override builds a plain JavaBeanSerializer
	 * for each bean class.
	 */
	private static SerializeConfig normalConfig = new SerializeConfig() {
		public ObjectSerializer createJavaBeanSerializer(Class<?> clazz) {
			return new JavaBeanSerializer(clazz);
		}
	};

	/**
	 * 格式化JSON
	 * 
	 * @param request
	 * @return
	 */
	public static String format(List<Object> request) {
		return toJsonString(request, WriteNullListAsEmpty, WriteNullStringAsEmpty, WriteMapNullValue, QuoteFieldNames);
	}

	/**
	 * 格式化JSON,停用循环引用检测
	 * 
	 * @param request
	 * @return
	 */
	public static String format(Map<String, Object> request) {
		// DisableCircularReferenceDetect writes an object that appears more than once in the graph
		// in full each time, instead of as a fastjson reference marker.
		return toJsonString(request, DisableCircularReferenceDetect,
				WriteNullListAsEmpty, WriteNullStringAsEmpty, WriteMapNullValue, QuoteFieldNames);
	}

	/**
	 * format的普通方式,按字段排序
	 * 
	 * @param request
	 * @return
	 */
	public static String format(Object request) {
		return toJsonString(request, SortField, WriteNullListAsEmpty, WriteNullStringAsEmpty, WriteMapNullValue,
				QuoteFieldNames);
	}

	/**
	 * Object序列化为Json
	 * 
	 * @param o
	 * @param features
	 * @return
	 */
	private static String toJsonString(Object o, SerializerFeature... features) {

		// 启用优化时复用共享的normalConfig,否则每次新建配置
		SerializeConfig config = null;
		if (ENABLE_JSON_OPTIMIZE) {
			config = normalConfig;
		} else {
			config = new SerializeConfig() {
				public ObjectSerializer createJavaBeanSerializer(Class<?> clazz) {
					return new JavaBeanSerializer(clazz);
				}
			};
		}
		// A null Writer keeps the output in the writer's own buffer, which out.toString() then
		// returns; close in finally releases it even when write throws.
		SerializeWriter out = new SerializeWriter((Writer) null, features);
		try {
			JSONSerializer serializer = new JSONSerializer(out, config);

			// The features are also enabled on the serializer so that its settings match those
			// given to the writer.
			for (SerializerFeature feature : features) {
				serializer.config(feature, true);
			}

			serializer.write(o);
			return out.toString();
		} finally {
			out.close();
		}
	}

	/**
	 * parse text to Map
	 * 
	 * @see #parseToObject
	 * @param text
	 * @return
	 */
	public static Map<String, Object> parse(String text) {
		return JSON.parseObject(text);
	}

	/**
	 * parse to bean
	 * 
	 * @param obj
	 * @param clazz
	 * @return
	 */
	public static <T> T parseToObject(Object obj, Class<T> clazz) {
		// Overloads are chosen by static type, so even a Map or List argument goes through
		// format(Object) and gets SortField.
		String jsonText = format(obj);
		return JSON.parseObject(jsonText, clazz);
	}

	/**
	 * parse list to bean list
	 * 
	 * @param obj
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> parseToList(Object obj, Class<T> clazz) {
		String jsonText = format(obj);
		// The text must be a JSON array; an object that serializes to a JSON object cannot be
		// parsed as a list.
		return JSON.parseArray(jsonText, clazz);
	}

}
