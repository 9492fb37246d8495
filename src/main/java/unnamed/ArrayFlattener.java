/*
 * Flattens nested object arrays recursively into one array, keeping order; a null input gives an
 * empty array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ArrayFlattener {
    public static Object[] flatten(Object[] arr) {
        List<Object> flattenedList = new ArrayList<>();
        if (arr != null) {
            for (Object ele : arr) {
                // String[] also matches, so {1, {"a", "b"}} becomes {1, "a", "b"}; an int[] does
                // not and stays one element.
                if (ele instanceof Object[]) {
                    Object[] innerArr = flatten((Object[]) ele);
                    for (Object innerEle : innerArr) {
                        flattenedList.add(innerEle);
                    }
                } else {
                    flattenedList.add(ele);
                }
            }
        }
        return flattenedList.toArray();
    }
}
