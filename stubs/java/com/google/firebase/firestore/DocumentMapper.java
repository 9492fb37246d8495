/*
 * Part of the Firestore stand-in (see FirebaseFirestore): turns a plain Java object into document
 * fields and back, as Firestore's own mapper does — a public getter getX/isX gives the field named
 * after X with its first letter in lower case (the name as written after the prefix when its second
 * letter is upper case too), and a public setter setX or a field of that name takes it back.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

final class DocumentMapper {
    private DocumentMapper() {
    }

    private static String property(String name, int prefix) {
        String rest = name.substring(prefix);
        if (rest.length() > 1 && Character.isUpperCase(rest.charAt(1))) return rest;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    static Map<String, Object> toMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            int prefix = n.startsWith("get") && n.length() > 3 ? 3 : n.startsWith("is") && n.length() > 2 ? 2 : 0;
            if (prefix == 0) continue;
            try {
                out.put(property(n, prefix), m.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + n, e);
            }
        }
        return out;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : type.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1) {
                    setters.put(property(m.getName(), 3), m);
                }
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    setter.invoke(bean, e.getValue());
                    continue;
                }
                try {
                    Field f = type.getDeclaredField(e.getKey());
                    f.setAccessible(true);
                    f.set(bean, e.getValue());
                } catch (NoSuchFieldException ignored) {
                    // Firestore skips fields the class does not have.
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize to " + type.getName(), e);
        }
    }
}
