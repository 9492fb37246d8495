/*
 * Declares a ValueParser of ParsedValue with no members of its own.
 */
package unnamed;

final class PgParser implements ValueParser<ParsedValue> {}
