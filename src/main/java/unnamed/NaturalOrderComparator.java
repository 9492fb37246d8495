/*
 * Hands out one shared comparator that orders any Comparable by its own compareTo. getInstance
 * ignores its Class argument and returns the same raw-typed instance for every element type.
 */
package unnamed;

import java.util.Comparator;

/** Compares 2 Comparables using their natural ordering */
public class NaturalOrderComparator<A extends Comparable<A>> implements Comparator<A> {

  private static NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

  private NaturalOrderComparator() {}

  public static <T extends Comparable<T>> NaturalOrderComparator<T> getInstance(Class<T> clazz) {
    return INSTANCE;
  }

  @Override
  public int compare(A o1, A o2) {
    return o1.compareTo(o2);
  }

}
