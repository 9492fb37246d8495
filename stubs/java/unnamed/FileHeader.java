/*
 * Stand-in for the FileHeader that OffsetIntReader reads (its source is not in the tree): the byte order of a binary
 * file, where its table starts and how long each table entry is.
 */
package unnamed;

public class FileHeader {
    public final boolean bigEndian;
    public final long tableOffset;
    public final int entrySize;

    public FileHeader(boolean bigEndian, long tableOffset, int entrySize) {
        this.bigEndian = bigEndian;
        this.tableOffset = tableOffset;
        this.entrySize = entrySize;
    }
}
