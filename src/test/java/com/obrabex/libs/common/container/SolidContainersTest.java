/*
 * Checks that DeadList and SolidQueue keep their contents across instances and cap their size.
 * Both are built from the Robolectric application and a name. Each test writes through one
 * instance and reads back through a fresh one with the same name, so what is asserted is what was
 * stored, not only what one object holds in memory.
 */
package com.obrabex.libs.common.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolidContainersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void deadListKeepsAtMostMaxSizeAcrossInstances() {
		final List<String> removed = new ArrayList<String>();
		DeadList<String> list = new DeadList<String>(context, "dl_test", 3, new DeadList.DeadListCallback<String>() {
			@Override
			public void onAdd(String item) {
			}

			@Override
			public void onRemove(String item) {
				removed.add(item);
			}
		});
		// Four items go in against a cap of 3. The first three stay, and the overflowing "d" is
		// handed to onRemove instead of being kept.
		list.addAll(Arrays.asList("a", "b", "c", "d"));
		assertEquals(Arrays.asList("a", "b", "c"), list.getList());
		assertEquals(Arrays.asList("d"), removed);

		list.remove(0);
		DeadList<String> reloaded = new DeadList<String>(context, "dl_test", 3, null);
		assertEquals(Arrays.asList("b", "c"), reloaded.getList());

		// The add goes straight into the list that getList returns. Then solidify is called, and a
		// fresh instance reads back b, c, x.
		reloaded.getList().add("x");
		reloaded.solidify();
		assertEquals(Arrays.asList("b", "c", "x"), new DeadList<String>(context, "dl_test", 3, null).getList());
	}

	@Test
	public void solidQueueOfOnePushesOutTheOlderDraft() {
		SolidQueue<String> queue = new SolidQueue<String>(context, "sq_test", 1, null);
		queue.enqueue("draft1");
		queue.enqueue("draft2");
		assertEquals(Arrays.asList("draft2"), new SolidQueue<String>(context, "sq_test", 1, null).getQueue());

		assertEquals("draft2", queue.dequeue());
		assertNull(queue.dequeue());
		assertEquals(0, new SolidQueue<String>(context, "sq_test", 1, null).getQueue().size());
	}
}
