/*
 * Covers two protobuf runtime containers: a sorted map that keeps its first entries in a
 * fixed-size array and the rest in an overflow part, and a string list that holds ByteStrings
 * until they are read. The map test fills it past the array limit of 2 and checks that iteration
 * merges both parts in key order. It then removes entries directly and through the entry iterator
 * before freezing the map. The list test checks lazy decoding, a read-only view, and that freezing
 * makes later adds throw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protobuf runtime pieces: the small sorted map and the lazy string list. */
@RunWith(RobolectricTestRunner.class)
public class ProtobufPiecesTest {

    @Test
    public void smallSortedMapKeepsOrderAcrossArrayAndOverflow() {
        // With array capacity 2 and puts of 5, 1, 3, 9, the assertions expect keys 1 and 3 in the
        // array and 5 and 9 in the overflow part.
        SmallSortedMap<Integer, String> map = new SmallSortedMap<>(2, null);
        map.put(5, "five");
        map.put(1, "one");
        map.put(3, "three");
        map.put(9, "nine");

        assertEquals(2, map.getArrayEntryCount());
        assertEquals(Integer.valueOf(1), map.getArrayEntry(0).getKey());
        assertEquals(Integer.valueOf(3), map.getArrayEntry(1).getKey());
        List<Integer> keys = new ArrayList<>();
        // Iterating the entry set spans both parts in ascending order, giving 1, 3, 5, 9.
        for (Map.Entry<Integer, String> e : map.entrySet()) {
            keys.add(e.getKey());
        }
        assertEquals(List.of(1, 3, 5, 9), keys);
        assertEquals("nine", map.get(9));

        // removing an array entry pulls the smallest overflow entry into the array
        assertEquals("one", map.remove(1));
        // After 1 is removed, the array holds 3 and 5 and only 9 is left in the overflow part.
        assertEquals(Integer.valueOf(5), map.getArrayEntry(1).getKey());
        Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
        // The iterator's first entry is now key 3, so removing it through the iterator leaves 5
        // and 9, a size of 2.
        it.next();
        it.remove();
        assertEquals(2, map.size());
        assertFalse(map.containsKey(3));

        // After makeImmutable, put must throw UnsupportedOperationException; fail is reached only
        // if it does not.
        map.makeImmutable();
        try {
            map.put(2, "two");
            fail("an immutable map took a put");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void lazyStringListDecodesBytesAndGuardsItsViews() {
        LazyStringArrayList list = new LazyStringArrayList();
        list.add("plain");
        list.addByteString(ByteString.copyFromUtf8("bytes"));

        // An entry added with addByteString stays a ByteString until get reads it.
        assertTrue(list.getRaw(1) instanceof ByteString);
        assertEquals("bytes", list.get(1));
        // valid UTF-8 is kept as the decoded String from then on
        assertEquals("bytes", list.getRaw(1));

        LazyStringList view = list.getUnmodifiableView();
        assertEquals("plain", view.get(0));
        List<Object> seen = new ArrayList<>();
        // Iteration yields Strings for both entries, the second one already decoded by the earlier
        // get.
        for (Object s : view) {
            seen.add(s);
        }
        assertEquals(List.of("plain", "bytes"), seen);
        try {
            view.add("x");
            fail("the read-only view took an add");
        } catch (UnsupportedOperationException expected) {
        }

        list.makeImmutable();
        // Once the list is immutable, getUnmodifiableView returns the list itself rather than a
        // new wrapper.
        assertSame(list, list.getUnmodifiableView());
        try {
            list.add("late");
            fail("an immutable list took an add");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
