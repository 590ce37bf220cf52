/*
 * Checks the small collection classes of this package with hand-traced inputs. They cover an
 * integer set, a string-keyed counter map, an int-to-int table, a duplicate-free list, an
 * insertion-ordered hash table and an array enumeration bounded by a count.
 */
package com.zalmelin.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import org.junit.Test;

public class CollectionsTest
{
    @Test
    public void intSetKeepsEachValueOnceInAscendingOrder()
    {
        IntSet set = new IntSet();
        // Adding 5, 1, 3, then 3 again, a null array and 1, 7 yields 1, 3, 5, 7: duplicates are
        // dropped, null is ignored and the keys come out sorted.
        set.add(new int[] { 5, 1, 3 });
        set.add(3);
        set.add((int[]) null);
        set.add(new int[] { 1, 7 });
        assertArrayEquals(new int[] { 1, 3, 5, 7 }, set.getKeys());
    }

    @Test
    public void intHashMapCountsAndReadsMissingAsZero()
    {
        IntHashMap map = new IntHashMap();
        // A missing key reads 0. add increments: "p" added twice reads 2, set overwrites, size
        // counts keys, and a removed key reads 0 again.
        assertEquals(0, map.get("p"));
        map.add("p", 1);
        map.add("p", 1);
        map.add("q", 1);
        assertEquals(2, map.get("p"));
        map.set("q", 7);
        assertEquals(7, map.get("q"));
        assertEquals(2, map.size());
        map.remove("p");
        assertEquals(0, map.get("p"));
    }

    @Test
    public void intIntTableReadsMissingAsMinusOne()
    {
        IntIntTable table = new IntIntTable();
        table.put(10, 20);
        assertEquals(20, table.get(10));
        // An absent key reads -1, so a stored -1 reads the same as a missing key.
        assertEquals(-1, table.get(11));
    }

    @Test
    public void listUniqueIgnoresDuplicates()
    {
        ListUnique list = new ListUnique();
        list.add("a");
        list.add("a");
        list.addAll(Arrays.asList("b", "a", "c"));
        // addAll skips "a", which is already present, and the other entries keep the order of
        // their first insertion.
        assertEquals(Arrays.asList("a", "b", "c"), list);
        // The copy is independent: removing "a" from it leaves the original at three elements, and
        // "b" moves to the front of the copy.
        ListUnique copy = new ListUnique(list);
        copy.remove("a");
        assertEquals(3, list.size());
        assertEquals("b", copy.get(0));
    }

    @Test
    public void myHashTableKeysEntriesAndValuesFollowInsertionOrder()
    {
        MyHashTable<Integer, String> table = new MyHashTable<Integer, String>();
        table.put(3, "c");
        table.put(Integer.valueOf(1), "a");
        // Putting key 3 again replaces its value but keeps its first position, so keys, entries
        // and values all run 3 then 1.
        table.put(3, "C");
        assertEquals("C", table.get(3));
        assertNull(table.get(2));
        assertTrue(table.containsKey(1));
        assertTrue(table.containsValue("a"));

        HashKeyEnum keys = table.keys();
        assertEquals(3, keys.nextKey());
        assertEquals(1, keys.nextKey());
        assertFalse(keys.hasMoreKeys());

        Iterator<Entry> entries = table.entries();
        Entry first = entries.next();
        assertEquals(3, first.getKey());
        assertEquals("C", first.getValue());

        Iterator<String> values = table.iterator();
        assertEquals("C", values.next());
        assertEquals("a", values.next());

        table.remove(3);
        assertEquals(1, table.size());
    }

    @Test
    public void objectIteratorStopsAtTheCount()
    {
        // A count of 2 stops the enumeration after "x" and "y" although the array holds three
        // slots. A null array with count 0 is simply empty.
        Enumeration<Object> e = new ObjectIterator(new Object[] { "x", "y", null }, 2);
        assertEquals("x", e.nextElement());
        assertEquals("y", e.nextElement());
        assertFalse(e.hasMoreElements());
        assertFalse(new ObjectIterator(null, 0).hasMoreElements());
    }
}
