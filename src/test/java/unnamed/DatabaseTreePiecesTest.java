/*
 * Checks three parts of the database tree. IndexedNode orders children by an index and keeps that
 * order through updates. RangeMerger replaces only the children inside a key range. Merge, ack and
 * listen-complete operations narrow to a single child. Node builds nodes from maps, and names
 * collects child keys in iteration order. Priorities are attached as the second argument of a leaf
 * node.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Realtime Database tree pieces: indexed nodes, range merges and the operations below a child. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTreePiecesTest {

    /**
     * Drains the iterator into key strings, so the order of the list is the order of the iterator.
     */
    private static List<String> names(Iterator<NamedNode> it) {
        List<String> out = new ArrayList<>();
        while (it.hasNext()) {
            out.add(it.next().getName().asString());
        }
        return out;
    }

    private static Node node(Object value) {
        return NodeFactory.create(value);
    }

    @Test
    public void indexedNodeOrdersByPriorityThenNameAndKeepsOrderOnUpdate() {
        // Insertion order b, a, c differs from both the priority order and the key order, so the
        // asserted orders come from the index.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("b", 1);
        data.put("a", 2);
        data.put("c", 3);
        // c is given priority 1 and b priority 5. a keeps no priority.
        Node root = node(data)
                .updateImmediateChild(ChildKey.fromString("c"), new DoubleNode(3.0, new DoubleNode(1.0, null)))
                .updateImmediateChild(ChildKey.fromString("b"), new DoubleNode(1.0, new DoubleNode(5.0, null)));

        IndexedNode byPriority = IndexedNode.fromNode(root);
        // "a" has no priority and comes first; then priorities 1 ("c") and 5 ("b")
        assertEquals(Arrays.asList("a", "c", "b"), names(byPriority.iterator()));
        assertEquals("b", byPriority.getLastEntry().getName().asString());
        // getChildKey returns the key just before c in priority order, which is a.
        assertEquals(ChildKey.fromString("a"),
                byPriority.getChildKey(ChildKey.fromString("c"), root.getImmediateChild(ChildKey.fromString("c")), PriorityIndex.getInstance()));

        // d has priority 2, so it goes between c (1) and b (5). updateChild returns a new
        // IndexedNode.
        IndexedNode updated = byPriority.updateChild(ChildKey.fromString("d"), new BooleanValue(true, new DoubleNode(2.0, null)));
        assertEquals(Arrays.asList("a", "c", "d", "b"), names(updated.iterator()));
        assertEquals(Arrays.asList("b", "d", "c", "a"), names(updated.reverseIterator()));

        // The key index ignores priorities and orders by name alone.
        IndexedNode byKey = IndexedNode.fromNodeWithIndex(root, KeyIndex.getInstance());
        assertEquals(Arrays.asList("a", "b", "c"), names(byKey.iterator()));
        assertEquals("a", byKey.getFirstEntry().getName().asString());
    }

    @Test
    public void rangeMergeReplacesOnlyTheChildrenInsideTheRange() {
        Map<String, Object> old = new LinkedHashMap<>();
        old.put("a", "old-a");
        old.put("b", "old-b");
        old.put("c", "old-c");
        old.put("d", "old-d");
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("b", "new-b");
        update.put("c", "new-c");

        // (a, c]: b and c come from the update, a and d stay
        Node merged = new RangeMerger(new SignInData(Arrays.asList("a"), Arrays.asList("c"), update)).merge(node(old));
        assertEquals("old-a", merged.getImmediateChild(ChildKey.fromString("a")).getValue());
        assertEquals("new-b", merged.getImmediateChild(ChildKey.fromString("b")).getValue());
        assertEquals("new-c", merged.getImmediateChild(ChildKey.fromString("c")).getValue());
        assertEquals("old-d", merged.getImmediateChild(ChildKey.fromString("d")).getValue());

        // open start, end at b: a is dropped since the update has no a
        Node front = new RangeMerger(new SignInData(null, Arrays.asList("b"), update)).merge(node(old));
        // A dropped child reads as an empty node, not as null.
        assertTrue(front.getImmediateChild(ChildKey.fromString("a")).isEmpty());
        // c lies past the end key b, so it keeps its old value.
        assertEquals("old-c", front.getImmediateChild(ChildKey.fromString("c")).getValue());
    }

    @Test
    public void operationsNarrowToTheChildTheyConcern() {
        ChildKey users = ChildKey.fromString("users");
        ChildKey ann = ChildKey.fromString("ann");
        // Two writes: users/ann set to x and rooms set to y.
        WriteTree writes = WriteTree.emptyWrite()
                .addWrite(new Path2(users, ann), node("x"))
                .addWrite(new Path2(ChildKey.fromString("rooms")), node("y"));
        MergeNode merge = new MergeNode(OperationSource.USER, Path2.getEmptyPath(), writes);

        Operation forUsers = merge.operationForChild(users);
        // Narrowed to users, the operation is still a merge, since writes below users remain.
        assertTrue(forUsers instanceof MergeNode);
        Operation forAnn = forUsers.operationForChild(ann);
        // At ann the remaining write sits at the root of the narrowed tree, so it becomes an
        // Overwrite.
        assertTrue(forAnn instanceof Overwrite);
        assertEquals("x", ((Overwrite) forAnn).getSnapshot().getValue());
        // A child with no writes below it gives no operation.
        assertNull(merge.operationForChild(ChildKey.fromString("none")));

        PathTree<Boolean> affected = PathTree.<Boolean>emptyInstance().set(new Path2(users, ann), true);
        AckUserWriteOperation ack = new AckUserWriteOperation(Path2.getEmptyPath(), affected, false);
        AckUserWriteOperation ackUsers = (AckUserWriteOperation) ack.operationForChild(users);
        // Narrowing removes users from the affected tree, so ann's mark is found at the path ann.
        assertEquals(Boolean.TRUE, ackUsers.getAffectedTree().subtree(new Path2(ann)).getValue());

        ListenCompleteOperation done = new ListenCompleteOperation(OperationSource.SERVER, new Path2(users, ann));
        // Narrowing removes the first path segment, so users/ann becomes ann.
        assertEquals(new Path2(ann), done.operationForChild(users).getPath());
        try {
            // Only a server-sourced listen completion is allowed. A user source fails an
            // assertion.
            new ListenCompleteOperation(OperationSource.USER, Path2.getEmptyPath());
            fail("a user-sourced listen completion was made");
        } catch (AssertionError expected) {
        }
        AckUserWriteOperation whole = new AckUserWriteOperation(Path2.getEmptyPath(),
                PathTree.<Boolean>emptyInstance().set(Path2.getEmptyPath(), true), true);
        // With the root itself marked, narrowing to any child returns the same operation object.
        assertSame(whole, whole.operationForChild(users));
    }
}
