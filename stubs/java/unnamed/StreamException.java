/*
 * Stand-in for the checked exception that the ByteStream and SeekableStream contracts declare
 * (its source is not in the tree). Nothing in the tree throws one, so it has no members of its own.
 */
package unnamed;

public class StreamException extends Exception {
}
