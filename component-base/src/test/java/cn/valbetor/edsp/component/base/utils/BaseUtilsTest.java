/*
 * Exercises the base utilities through their public entry points: filter chains built by
 * FilterChainUtils, thread pools looked up by name through ThreadPoolUtils, and the three loggers
 * from LogUtils. Recording filters write their simple class name into the output list, so a test
 * can read back the order in which a chain ran them, and that order is decided by the Activation
 * sequence and key values on each subclass. The logger test captures System.err and restores it in
 * a finally block, so later tests get the real stream back even when a logger call throws.
 */
package cn.valbetor.edsp.component.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.valbetor.edsp.component.base.core.Activation;
import cn.valbetor.edsp.component.base.filter.AbstractFilter;
import cn.valbetor.edsp.component.base.filter.TwoWayChain;
import cn.valbetor.edsp.midware.base.model.URL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BaseUtilsTest {

	/** Every filter appends its name to the output list it is handed. */
	public abstract static class Recording extends AbstractFilter<Object, List<String>> {
		@Override
		public boolean handle(Object input, List<String> output, Object... args) {
			output.add(getClass().getSimpleName());
			return true;
		}
	}

	@Activation(sequence = 2)
	public static class Second extends Recording {
	}

	@Activation(sequence = 1)
	public static class First extends Recording {
	}

	@Activation(sequence = 1, key = { TwoWayChain.GROUP_FORWARD })
	public static class Out extends Recording {
	}

	@Activation(sequence = 1, key = { TwoWayChain.GROUP_REVERSE })
	public static class BackLast extends Recording {
	}

	@Activation(sequence = 2, key = { TwoWayChain.GROUP_REVERSE })
	public static class BackFirst extends Recording {
	}

	@SuppressWarnings("unchecked")
	private static List<String> run(String chain) {
		List<String> output = new ArrayList<String>();
		FilterChainUtils.getIFilterChain(chain).doFilterChain("in", output);
		return output;
	}

	@Test
	public void filterChainsRunTheCallersFiltersInActivationOrder() {
		assertEquals(List.of("First", "Second"), run("oneway"));
		// The expected order runs the forward filter first, then the reverse-group filters by
		// descending sequence, so BackFirst with 2 runs before BackLast with 1.
		assertEquals(List.of("Out", "BackFirst", "BackLast"), run("twoway"));
	}

	@Test
	public void cachedAndLimitedThreadPoolsRunTasks() throws Exception {
		for (String name : new String[] { "cached", "limited" }) {
			ThreadPoolExecutor executor = ThreadPoolUtils.getThreadPool(name).getExecutor(URL.valueOf("tcp://h:1/svc?threadName=" + name));
			// Only the first name.length() characters are compared, so a pool thread whose name
			// begins with the threadName parameter passes whatever follows that prefix.
			assertEquals(name, executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS).substring(0, name.length()));
			// Each executor is shut down inside the loop so that its threads do not outlive the
			// iteration.
			executor.shutdown();
		}
	}

	@Test
	public void bootSysAndBusiLoggersWrite() {
		PrintStream err = System.err;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		System.setErr(new PrintStream(written, true));
		try {
			LogUtils.getBootLogger().info("boot line");
			LogUtils.getSysLogger().info("sys line");
			LogUtils.getBusiLogger().info("busi line");
		} finally {
			System.setErr(err);
		}
		String text = written.toString();
		// Passing text as the assertion message prints all captured output when any of the three
		// lines is missing.
		assertTrue(text, text.contains("boot - boot line") && text.contains("sys - sys line") && text.contains("busi - busi line"));
	}
}
