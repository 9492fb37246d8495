/*
 * Runs a state machine over a byte range from state 0, and a range matches only when it ends back
 * in state 0.
 */
package unnamed;

abstract class PrefixMatcher {
  abstract int computeMatch(int state, byte[] bytes, int start, int length);

  final boolean matches(byte[] bytes, int start, int length) {
    return computeMatch(0, bytes, start, length) == 0;
  }
}
