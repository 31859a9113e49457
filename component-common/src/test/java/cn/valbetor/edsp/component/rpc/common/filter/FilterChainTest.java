/*
 * Checks that FilterChain runs the filters of a named Activation group, passes over a filter whose
 * check returns false, and runs a filter listed under two keys in each of its groups. The static
 * ran list records every doBefore call across both chain runs.
 */
package cn.valbetor.edsp.component.rpc.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.valbetor.edsp.component.base.core.Activation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FilterChainTest {

	private static final List<String> ran = new ArrayList<String>();

	/** In group g ahead of InTwoGroups, and never applies. */
	@Activation(key = "g", sequence = 1)
	public static class NotApplicable extends Filter<Object, Object> {

		public String getFilterId() {
			return "NotApplicable";
		}

		public boolean check(Object req, Object res, Object... args) {
			return false;
		}

		public boolean doBefore(Object req, Object res, Object... args) {
			ran.add(getFilterId());
			return true;
		}
	}

	/** Joins g, which already has a filter, and h, which it starts. */
	@Activation(key = { "g", "h" }, sequence = 2)
	public static class InTwoGroups extends Filter<Object, Object> {

		public String getFilterId() {
			return "InTwoGroups";
		}

		public boolean doBefore(Object req, Object res, Object... args) {
			ran.add(getFilterId());
			return true;
		}
	}

	@Test
	public void aFilterThatDoesNotApplyIsPassedOverAndEachGroupRunsItsFilters() throws Throwable {
		FilterChain<Object, Object> chain = new FilterChain<Object, Object>();
		// In group g, NotApplicable comes first by sequence, but its check returns false, so only
		// InTwoGroups records its id.
		assertTrue(chain.filterChain("g", null, null));
		assertTrue(chain.filterChain("h", null, null));
		// The list holds one entry from the g run and one from the h run; NotApplicable never
		// appears because its doBefore is not called.
		assertEquals(Arrays.asList("InTwoGroups", "InTwoGroups"), ran);
	}
}
