/*
 * Runs KvDb on the Robolectric application under two separate store names. One store covers expiry
 * and many-key reads, the other eviction when capacity is tiny.
 */
package com.obrabex.libs.kvDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KvDbTest {

	@Test
	public void valuesExpireAndManyKeysReadOnlyThosePresent() throws Exception {
		KvDb db = new KvDb(RuntimeEnvironment.getApplication(), "kv_test", new KvDbCfg());
		db.set(Arrays.asList(new MetaData("uid", "u1"), new MetaData("name", "n1")));
		// The third argument gives this key a lifetime of 1, and after the 5 ms sleep it reads as
		// null. uid, set without a lifetime, is still there.
		db.set("short", "v", 1);
		Thread.sleep(5);

		assertEquals("u1", db.get("uid"));
		assertNull(db.get("short"));
		Map<String, String> map = db.get(new String[] { "uid", "name", "short", "none" });
		assertEquals(2, map.size());
		assertEquals("n1", map.get("name"));
		db.close();
	}

	@Test
	public void aFullStoreDropsTheLeastRecentlyUsed() throws Exception {
		KvDb db = new KvDb(RuntimeEnvironment.getApplication(), "kv_lru_test", new KvDbCfg().setCapacity(1).setLruThreshold(1));
		char[] big = new char[400];
		Arrays.fill(big, 'x');
		db.set("a", new String(big));
		// The 2 ms sleeps keep the access times of a, b and c distinct.
		Thread.sleep(2);
		db.set("b", new String(big));
		Thread.sleep(2);
		// Reading a makes it more recent than b. So when c overflows the store of capacity 1, b is
		// the one dropped as least recently used.
		db.get("a");
		Thread.sleep(2);
		db.set("c", new String(big));

		assertEquals(400, db.get("a").length());
		assertNull(db.get("b"));
		assertEquals(400, db.get("c").length());
		db.close();
	}
}
