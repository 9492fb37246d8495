package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A map implementation optimized for storage of small key value entries. Up to {@code maxSize}
 * entries are kept in a sorted list; any further entries are stored in an overflow
 * {@link TreeMap}.
 */
class SmallSortedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {

  private final int maxSize;
  List<ArrayEntry> arrayEntries;
  Map<K, V> overflowMap;

  private boolean immutable;
  private volatile EntrySet entrySetView;
  private Map<K, V> descendingOverflowMap;

  // the marker argument is not used
  SmallSortedMap(int arraySize, ConstructorMarker marker) {
    this.maxSize = arraySize;
    this.arrayEntries = Collections.emptyList();
    this.overflowMap = Collections.emptyMap();
    this.descendingOverflowMap = Collections.emptyMap();
  }

  /**
   * Makes this map read-only. {@code put} and {@code remove} methods will throw a {@link
   * UnsupportedOperationException}.
   */
  public void makeImmutable() {
    if (!immutable) {
      overflowMap =
          overflowMap.isEmpty() ? Collections.<K, V>emptyMap() : Collections.unmodifiableMap(overflowMap);
      descendingOverflowMap =
          descendingOverflowMap.isEmpty()
              ? Collections.<K, V>emptyMap()
              : Collections.unmodifiableMap(descendingOverflowMap);
      immutable = true;
    }
  }

  /** @return Whether {@link #makeImmutable()} has been called. */
  public final boolean isImmutable() {
    return immutable;
  }

  /** @return The number of entries in the map. */
  @Override
  public final int size() {
    return arrayEntries.size() + overflowMap.size();
  }

  /**
   * Performs a binary search for {@code o} in the entry list.
   *
   * @param o The key to lookup in the map.
   * @return The index of the entry in {@code arrayEntries} if the key was found, or {@code -(i + 1)},
   *     where {@code i} is the index where the entry should be inserted into {@code arrayEntries}.
   */
  @SuppressWarnings("unchecked")
  private int binarySearchEntries(K o) {
    K key = o;
    int left = 0;
    int right = arrayEntries.size() - 1;

    // Optimization: For the common case in which entries are added in
    // ascending order, check the largest element in the entry list before
    // doing a full binary search.
    if (right >= 0) {
      int cmp = key.compareTo((K) arrayEntries.get(right).getComparableKey());
      if (cmp > 0) {
        return -(right + 2);
      } else if (cmp == 0) {
        return right;
      }
    }

    while (left <= right) {
      int mid = (left + right) / 2;
      int cmp = key.compareTo((K) arrayEntries.get(mid).getComparableKey());
      if (cmp < 0) {
        right = mid - 1;
      } else if (cmp > 0) {
        left = mid + 1;
      } else {
        return mid;
      }
    }
    return -(left + 1);
  }

  /**
   * @return The current number of entries stored in the array, allowing direct indexing by {@link
   *     #getArrayEntry(int)}.
   */
  public final int getArrayEntryCount() {
    return arrayEntries.size();
  }

  /**
   * Gets a view of the overflow entry set. If there are no overflow entries then an empty
   * iterable is returned.
   *
   * @return The overflow entry set or an empty iterable if there are no overflow entries.
   */
  public final Iterable<Map.Entry<K, V>> getOverflowEntries() {
    return overflowMap.isEmpty()
        ? EmptyIterables.getEmptyIterable()
        : overflowMap.entrySet();
  }

  /**
   * Attempts to find an array entry with a key at the specified index, using the
   * standard array-range checks.
   *
   * @return an array entry, if it exists.
   * @throws IndexOutOfBoundsException if there isn't an array entry at this index.
   */
  public final Map.Entry<K, V> getArrayEntry(int index) {
    return arrayEntries.get(index);
  }

  final void ensureMutable() {
    if (immutable) {
      throw new UnsupportedOperationException();
    }
  }

  @SuppressWarnings("unchecked")
  private SortedMap<K, V> getSortedOverflowMap() {
    ensureMutable();
    if (overflowMap.isEmpty() && !(overflowMap instanceof TreeMap)) {
      TreeMap<K, V> treeMap = new TreeMap<K, V>();
      overflowMap = treeMap;
      descendingOverflowMap = treeMap.descendingMap();
    }
    return (SortedMap<K, V>) overflowMap;
  }

  /**
   * Puts a value into an array entry or the overflow map. A binary search is used to find the
   * target index; when the array is full, its last entry moves to the overflow map.
   *
   * @param key the key that determines where the value should be placed.
   * @param value the value to insert in the entry at a particular key.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final V put(K key, V value) {
    ensureMutable();
    int index = binarySearchEntries(key);
    if (index >= 0) {
      return (V) arrayEntries.get(index).setValue(value);
    }
    ensureMutable();
    if (arrayEntries.isEmpty() && !(arrayEntries instanceof ArrayList)) {
      arrayEntries = new ArrayList<ArrayEntry>(maxSize);
    }

    int insertionPoint = -(index + 1);
    if (insertionPoint >= maxSize) {
      return getSortedOverflowMap().put(key, value);
    }

    if (arrayEntries.size() == maxSize) {
      ArrayEntry lastEntryInList = arrayEntries.remove(maxSize - 1);
      getSortedOverflowMap().put((K) lastEntryInList.getComparableKey(), (V) lastEntryInList.getValue());
    }
    arrayEntries.add(insertionPoint, new ArrayEntry(this, key, value));
    return null;
  }

  /** Fetches the object with key {@code key} from this map or {@code null} if it is not present. */
  @SuppressWarnings("unchecked")
  @Override
  public final V get(Object key) {
    int index = binarySearchEntries((K) key);
    return index >= 0 ? (V) arrayEntries.get(index).getValue() : overflowMap.get(key);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final V remove(Object key) {
    ensureMutable();
    int index = binarySearchEntries((K) key);
    if (index >= 0) {
      return removeArrayEntry(index);
    } else if (overflowMap.isEmpty()) {
      return null;
    } else {
      return overflowMap.remove(key);
    }
  }

  @SuppressWarnings("unchecked")
  final V removeArrayEntry(int i) {
    ensureMutable();
    V removed = (V) arrayEntries.remove(i).getValue();
    if (!overflowMap.isEmpty()) {
      Iterator<Map.Entry<K, V>> entryItr = getSortedOverflowMap().entrySet().iterator();
      Map.Entry<K, V> overflowEntry = entryItr.next();
      arrayEntries.add(
          new ArrayEntry(
              this, overflowEntry.getKey(), overflowEntry.getValue()));
      entryItr.remove();
    }
    return removed;
  }

  /** @return a lazily created set view of the entries. */
  @Override
  public final Set<Map.Entry<K, V>> entrySet() {
    if (entrySetView == null) {
      entrySetView = new EntrySet(this, null);
    }
    return entrySetView;
  }

  @Override
  public final void clear() {
    ensureMutable();
    if (!arrayEntries.isEmpty()) {
      arrayEntries.clear();
    }
    if (!overflowMap.isEmpty()) {
      overflowMap.clear();
    }
  }

  /**
   * Does a binary search of the entry list and, if the key is not found there, a lookup in the
   * overflow map.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final boolean containsKey(Object k) {
    Comparable<K> key = (Comparable<K>) k;
    return binarySearchEntries((K) key) >= 0 || overflowMap.containsKey(key);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof SmallSortedMap)) {
      return super.equals(o);
    }

    SmallSortedMap<?, ?> other = (SmallSortedMap<?, ?>) o;
    int size = size();
    if (size != other.size()) {
      return false;
    }

    int localArraySize = getArrayEntryCount();
    if (localArraySize != other.getArrayEntryCount()) {
      return entrySet().equals(other.entrySet());
    }

    for (int i = 0; i < localArraySize; i++) {
      if (!getArrayEntry(i).equals(other.getArrayEntry(i))) {
        return false;
      }
    }

    if (localArraySize != size) {
      return overflowMap.equals(other.overflowMap);
    }

    return true;
  }

  @Override
  public final int hashCode() {
    int h = 0;
    for (int i = 0, size = getArrayEntryCount(); i < size; i++) {
      h += arrayEntries.get(i).hashCode();
    }
    return overflowMap.size() > 0 ? h + overflowMap.hashCode() : h;
  }
}
