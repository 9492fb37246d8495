/*
 * For each text to split, asks the stored pattern for a fresh matcher and wraps it, with this
 * factory and the splittable, in a new PatternSplittingIterator.
 */
package unnamed;

import java.util.Iterator;

final class SplitIterableFactory implements SplitStrategy {
  final SeparatorPattern splitter;

  SplitIterableFactory(SeparatorPattern splitter) {
    this.splitter = splitter;
  }

  @Override
  public final Iterator iterator(TextSplitter splittable, CharSequence toSplit) {
    SeparatorMatcher iterator = splitter.matcher(toSplit);
    return new PatternSplittingIterator(this, splittable, toSplit, iterator);
  }
}
