/*
 * Checks that the string and JSON serializers, looked up by name through ExtensionLoader,
 * round-trip a value. Also checks that DefaultMqConfig throws RpcException until a JDBC
 * configuration is set, and then returns that same object with its unset pool sizes filled in.
 */
package cn.valbetor.edsp.component.rpc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.valbetor.edsp.component.base.core.ExtensionLoader;
import cn.valbetor.edsp.component.rpc.common.config.DefaultMqConfig;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.serialize.Serializer;

import com.hfbank.mq.support.config.DefaultJdbcConfig;

import java.util.Map;

import org.junit.Test;

public class CommonModelTest {

	private static Serializer serializer(String name) {
		return ExtensionLoader.getExtensionLoader(Serializer.class).getExtension(name);
	}

	@Test
	public void stringAndJsonSerializersRoundTrip() {
		assertEquals("你好", serializer("string").deserialize(serializer("string").serialize("你好"), String.class));
		Map<String, Object> map = Map.of("id", "6222", "count", 2);
		// Map.equals compares entries, so the JSON result passes if it holds the same keys and
		// values, whatever Map class the parser returns.
		assertEquals(map, serializer("json").deserialize(serializer("json").serialize(map), Map.class));
	}

	@Test
	public void mqConfigFillsUnsetPoolSizesAndThrowsUntilInitialized() {
		// Clears any configuration left by an earlier test, so the first lookup runs without one.
		DefaultMqConfig.initConfig(null);
		try {
			new DefaultMqConfig().getDbPoolConfig();
			fail("no JDBC config yet");
		} catch (RpcException e) {
			// expected
		}
		DefaultJdbcConfig jdbc = new DefaultJdbcConfig();
		jdbc.setInitialSize(8);
		DefaultMqConfig.initConfig(jdbc);
		assertSame(jdbc, new DefaultMqConfig().getDbPoolConfig());
		// Only the unset sizes are filled, so maxActive becomes 50 and minIdle becomes 5, while
		// the initialSize of 8 set above is kept.
		assertEquals(50, jdbc.getMaxActive());
		assertEquals(8, jdbc.getInitialSize());
		assertEquals(5, jdbc.getMinIdle());
	}
}
