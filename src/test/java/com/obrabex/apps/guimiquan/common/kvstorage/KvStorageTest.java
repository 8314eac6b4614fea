/*
 * Checks KvStorage on Robolectric's application context. A value written under one store name is
 * read back by a later instance with the same name, but not by one with another name, and clear
 * empties the store. A strategy with a capacity and an LRU threshold evicts keys by when they were
 * last read or written.
 */
package com.obrabex.apps.guimiquan.common.kvstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KvStorageTest {

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void valueSurvivesANewStoreOfTheSameName() {
        StorageStrategy strategy = new StorageStrategy();
        // The writing instance is thrown away at once, so the reads below can only succeed if the
        // value outlives the object that wrote it.
        new KvStorage(context(), "post_vote_u1", strategy).set("tid1", "1");

        KvStorage reopened = new KvStorage(context(), "post_vote_u1", strategy);
        assertEquals("1", reopened.get("tid1"));
        assertNull(reopened.get("tid2"));
        assertNull(new KvStorage(context(), "post_vote_u2", strategy).get("tid1"));

        reopened.clear();
        assertNull(reopened.get("tid1"));
    }

    @Test
    public void overCapacityDropsTheLeastRecentlyUsedKeys() throws InterruptedException {
        // Capacity 3 with threshold 2: after the fourth key the assertions expect only a and d
        // left, so the store is trimmed down to two keys, not merely to three.
        StorageStrategy strategy = new StorageStrategy().setCapacity(3).setLruThreshold(2);
        KvStorage storage = new KvStorage(context(), "lru", strategy);
        storage.set("a", "1");
        // The pauses give each access its own timestamp, so accesses in the same millisecond
        // cannot tie and blur which key is least recently used.
        Thread.sleep(5);
        storage.set("b", "2");
        Thread.sleep(5);
        storage.set("c", "3");
        Thread.sleep(5);
        // Reading "a" makes "b" the least recently used key.
        assertEquals("1", storage.get("a"));
        Thread.sleep(5);
        storage.set("d", "4");

        assertNull(storage.get("b"));
        assertNull(storage.get("c"));
        assertEquals("1", storage.get("a"));
        assertEquals("4", storage.get("d"));
    }
}
