/*
 * Stand-in for the value type that PgParser names as its ValueParser's result (its source is not
 * in the tree); nothing reads it, so it has no members.
 */
package unnamed;

public class ParsedValue {
}
