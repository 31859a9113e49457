/*
 * Checks the HashRing singleton after init with three groups. Each of 300 customer keys must land
 * on one of those groups, and every group must be used. Asking again must give each key the same
 * group, and db01 must take more than 30 keys.
 */
package cn.valbetor.edsp.midware.drs.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class DrsCommonUtilTest {

	@Test
	public void hashRingSpreadsKeysOverItsGroupsAndKeepsEachKeyOnOne() {
		HashRing ring = HashRing.getInstance();
		ring.init(List.of("db01", "db02", "db03"));
		Map<String, String> first = new HashMap<String, String>();
		Set<String> used = new HashSet<String>();
		for (int i = 0; i < 300; i++) {
			String group = ring.getDbGroup("customer" + i);
			first.put("customer" + i, group);
			used.add(group);
		}
		assertEquals(Set.of("db01", "db02", "db03"), used);
		for (Map.Entry<String, String> entry : first.entrySet()) {
			assertEquals(entry.getValue(), ring.getDbGroup(entry.getKey()));
		}
		// 30 is a tenth of 300, well below an even third, so only a heavily starved db01 fails
		// here.
		assertTrue(first.values().stream().filter("db01"::equals).count() > 30);
	}
}
