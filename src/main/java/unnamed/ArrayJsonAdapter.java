/*
 * Lets Moshi read and write Java arrays of any component type as JSON arrays. The factory answers
 * only for array types requested without qualifier annotations, builds the element adapter from
 * the same Moshi instance, and wraps the array adapter with nullSafe so JSON null maps to a null
 * array and back.
 */
package unnamed;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class ArrayJsonAdapter extends JsonAdapter<Object> {

    public static final Factory FACTORY = new Factory() {
        @Override
        public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            Type elementType = ArrayTypes.arrayComponentType(type);
            // Returning null tells Moshi this factory does not handle the request, so non-array or
            // annotated types fall through to other factories.
            if (elementType == null || !annotations.isEmpty()) return null;
            Class<?> elementClass = Types.getRawType(elementType);
            JsonAdapter<Object> elementsAdapter = moshi.adapter(elementType);
            JsonAdapter<Object> arrayAdapter =
                    new ArrayJsonAdapter(elementClass, elementsAdapter);
            return arrayAdapter.nullSafe();
        }
    };

    private final Class<?> elementType;
    private final JsonAdapter<Object> elementAdapter;

    ArrayJsonAdapter(Class<?> elementType, JsonAdapter<Object> elementAdapter) {
        this.elementType = elementType;
        this.elementAdapter = elementAdapter;
    }

    @Override public Object fromJson(JsonReader reader) throws IOException {
        // Elements are buffered in a list because the array length is known only after endArray;
        // for input [1,2,3] the list fills to three, then a three-slot array is made.
        List<Object> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(elementAdapter.fromJson(reader));
        }
        reader.endArray();
        // Using the raw element class means an int component yields an int[], and Array.set
        // unboxes each value into it.
        Object array = Array.newInstance(elementType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override public void toJson(JsonWriter writer, Object value) throws IOException {
        writer.beginArray();
        for (int i = 0, size = Array.getLength(value); i < size; i++) {
            elementAdapter.toJson(writer, Array.get(value, i));
        }
        writer.endArray();
    }

    @Override public String toString() {
        return elementAdapter + ".array()";
    }
}
