/*
 * Presents a SmallSortedMap as a set of key-value entries. Size, lookup, insertion, removal and
 * clearing are delegated to the backing map, and entries are matched by key plus value.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class EntrySet
  extends AbstractSet
{
  final SmallSortedMap map;
  
  EntrySet(SmallSortedMap map, ConstructorMarker marker)
  {
    this.map = map;
  }
  
  /**
   * Puts the entry unless an equal key-value pair is already present. If the key exists with a
   * different value, that value is overwritten and true is still returned.
   */
  public final boolean add(Object obj)
  {
    Map.Entry<Comparable<Object>, Object> entry = (Map.Entry)obj;
    if (!contains(entry))
    {
      map.put((Comparable)entry.getKey(), entry.getValue());
      return true;
    }
    return false;
  }
  
  public final void clear()
  {
    map.clear();
  }
  
  /**
   * The key is looked up in the map, not compared. The value match handles nulls: == covers two
   * nulls, then equals decides.
   */
  public final boolean contains(Object obj)
  {
    Map.Entry<Comparable<Object>, Object> entry = (Map.Entry)obj;
    Object storedValue = map.get(entry.getKey());
    Object value = entry.getValue();
    return (storedValue == value) || ((storedValue != null) && (storedValue.equals(value)));
  }
  
  public final Iterator iterator()
  {
    return new EntryIterator(map, null);
  }
  
  /**
   * Removes the key only when its stored value matches the entry's value.
   */
  public final boolean remove(Object obj)
  {
    Map.Entry<Comparable<Object>, Object> entry = (Map.Entry)obj;
    if (contains(entry))
    {
      map.remove(entry.getKey());
      return true;
    }
    return false;
  }
  
  public final int size()
  {
    return map.size();
  }
}
