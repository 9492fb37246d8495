/*
 * Stand-in for the TableEntry base that OffsetIntReader extends (its source is not in the tree): one entry read from a
 * binary file's table, holding the value read for it.
 */
package unnamed;

public abstract class TableEntry {
    public long value;
}
