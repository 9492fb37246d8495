/*
 * Renders a message as indented text by reflection. toDebugString writes a "# name" header, then
 * printFields finds the message's no-argument getters, keeps those that look like fields and
 * passes each set value to appendField. appendField turns lists and maps into one line per element
 * or entry. It recurses into nested messages two spaces deeper by calling back into printFields.
 * An ExtendableMessage's extensions follow, and every message's unknownFields are printed last
 * through UnknownFieldSet.printTo, which also uses appendField. Everything goes into one shared
 * StringBuilder, and every field line begins with a newline, so the header stays alone on the
 * first line.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class ProtoDebugFormat {
    static String toDebugString(MessageLite message, String messageName) {
        StringBuilder result = new StringBuilder();
        
        result.append("# ").append(messageName);
        
        printFields(message, result, 0);
        
        return result.toString();
    }
    
    /**
     * Each value starts a new line of indent spaces followed by the name. A List or Map repeats
     * the name once per element or entry. Example: indent 2, name "item" and a nested message
     * holding count 3 give "\n  item {\n    count: 3\n  }".
     */
    static final void appendField(StringBuilder buffer, int indent, String name, Object fieldValue) {
        if (fieldValue instanceof List) {
            for (Object element : (List<?>) fieldValue)
                appendField(buffer, indent, name, element);
        } else if (fieldValue instanceof Map) {
            for (Map.Entry<?, ?> element : ((Map<?, ?>) fieldValue).entrySet())
                appendField(buffer, indent, name, element);
        } else {
            buffer.append('\n');
            
            int i;
            
            for (i = 0; i < indent; ++i)
                buffer.append(' ');
            
            buffer.append(name);
            
            if (fieldValue instanceof String) {
                buffer.append(": \"");
                // Strings are escaped as their UTF-8 bytes, the same way ByteString values are
                // below, then wrapped in double quotes.
                buffer.append(TextFormatEscaper.escapeBytes(ByteString.copyFromUtf8((String) fieldValue)));
                buffer.append('"');
            } else if (fieldValue instanceof ByteString) {
                buffer.append(": \"");
                buffer.append(TextFormatEscaper.escapeBytes((ByteString) fieldValue));
                buffer.append('"');
            } else if (fieldValue instanceof GeneratedMessageLite) {
                buffer.append(" {");
                printFields((GeneratedMessageLite) fieldValue, buffer, indent + 2);
                buffer.append("\n");
                
                for (i = 0; i < indent; ++i)
                    buffer.append(' ');
                
                buffer.append("}");
            } else if (fieldValue instanceof Map.Entry) {
                buffer.append(" {");
                appendField(buffer, indent + 2, "key", ((Map.Entry<?, ?>) fieldValue).getKey());
                appendField(buffer, indent + 2, "value", ((Map.Entry<?, ?>) fieldValue).getValue());
                buffer.append("\n");
                
                for (i = 0; i < indent; ++i)
                    buffer.append(' ');
                
                buffer.append("}");
            } else {
                // Any other value, such as a number, boolean or enum, prints its toString after a
                // colon.
                buffer.append(": ").append(fieldValue.toString());
            }
        }
    }
    
    /**
     * Puts an underscore before each upper-case letter and lowercases it, so "itemCount" becomes
     * "item_count". Callers lowercase the first letter beforehand, so no leading underscore
     * appears.
     */
    private static final String toSnakeCase(String camelCase) {
        StringBuilder result = new StringBuilder();
        
        for (int i = 0; i < camelCase.length(); ++i) {
            char ch = camelCase.charAt(i);
            
            if (Character.isUpperCase(ch))
                result.append("_");
            
            result.append(Character.toLowerCase(ch));
        }
        
        return result.toString();
    }
    
    private static void printFields(MessageLite message, StringBuilder buffer, int indent) {
        HashMap<String, Method> declaredMethods = new HashMap<>();
        HashMap<String, Method> protocolMethods = new HashMap<>();
        Set<String> protocolComputers = new TreeSet<>();
        
        // protocolMethods keeps every declared method by name and declaredMethods only the
        // no-argument ones. protocolComputers is a TreeSet of no-argument get names, so fields
        // print in alphabetical order of their getters.
        for(Method method : message.getClass().getDeclaredMethods()) {
            protocolMethods.put(method.getName(), method);
            
            if (method.getParameterTypes().length == 0) {
                declaredMethods.put(method.getName(), method);
                
                if (method.getName().startsWith("get"))
                    protocolComputers.add(method.getName());
            }
        }
        
        for(String methodName : protocolComputers) {
            String propertyName;
            
            if (methodName.startsWith("get"))
                propertyName = methodName.substring(3);
            else
                propertyName = methodName;
            
            Method getter;
            Method hasser;
            Method setter;
            String cameled;
            
            // A getter like getTagsList that returns List is a repeated field and prints as
            // "tags", one line per element. Names ending in OrBuilderList are not treated as
            // lists.
            if (propertyName.endsWith("List") && !propertyName.endsWith("OrBuilderList") && !propertyName.equals("List")) {
                cameled = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1, propertyName.length() - 4);
                getter = declaredMethods.get(methodName);
                
                if ((getter != null) && (getter.getReturnType().equals(List.class))) {
                    appendField(buffer, indent, toSnakeCase(cameled), GeneratedMessageLite.invokeOrDie(getter, message));
                    
                    continue;
                }
            }
            
            if (propertyName.endsWith("Map") && !propertyName.equals("Map")) {
                cameled = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1, propertyName.length() - 3);
                getter = declaredMethods.get(methodName);
                
                // Map fields print only through a public, non-deprecated getter that returns Map,
                // so getItemsMap gives entries under "items".
                if ((getter != null) && getter.getReturnType().equals(Map.class) && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
                    appendField(buffer, indent, toSnakeCase(cameled), GeneratedMessageLite.invokeOrDie(getter, message));
                    
                    continue;
                }
            }
            
            // Any other getter counts as a field only if a method named set plus the same suffix
            // exists, whatever its parameters.
            setter = protocolMethods.get("set" + propertyName);
            
            if (setter == null)
                continue;
            
            // getNameBytes is skipped when getName exists, so a string field is not printed twice.
            if (propertyName.endsWith("Bytes")) {
                String propertyMinusBytes = propertyName.substring(0, propertyName.length() - 5);
                
                if (declaredMethods.containsKey("get" + propertyMinusBytes))
                    continue;
            }
            
            cameled = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1);
            getter  = declaredMethods.get("get" + propertyName);
            hasser  = declaredMethods.get("has" + propertyName);
            
            if (getter != null) {
                Object obj = GeneratedMessageLite.invokeOrDie(getter, message);
                
                // Without a has method, presence is judged by value. False, a zero int, float or
                // double, an empty string or bytes, the default instance and an enum with ordinal
                // 0 count as unset and are not printed. With a has method, the field prints only
                // when it returns true.
                if (hasser == null) {
                    if (obj instanceof Boolean) {
                        if (!(Boolean) obj)
                            continue;
                    } else if (obj instanceof Integer) {
                        if (((Integer) obj) == 0)
                            continue;
                    } else if (obj instanceof Float) {
                        if (((Float) obj) == 0.0F)
                            continue;
                    } else if (obj instanceof Double) {
                        if (((Double) obj) == 0.0)
                            continue;
                    } else if (obj instanceof String) {
                        if (obj.equals(""))
                            continue;
                    } else if (obj instanceof ByteString) {
                        if (obj.equals(ByteString.EMPTY))
                            continue;
                    } else if ((obj instanceof MessageLite) && (obj == ((MessageLite) obj).getDefaultInstanceForType())) {
                        continue;
                    } else if ((obj instanceof Enum) && (((Enum<?>) obj).ordinal() == 0)) {
                        continue;
                    }
                } else if (!((Boolean) GeneratedMessageLite.invokeOrDie(hasser, message)))
                    continue;
                
                appendField(buffer, indent, toSnakeCase(cameled), obj);
            }
        }
        
        if (message instanceof ExtendableMessage) {
            // Extensions print after the named fields, each under its field number in brackets.
            for (Map.Entry<Integer, Object> extension : ((ExtendableMessage<?, ?>) message).extensions.entrySet())
                appendField(buffer, indent, "[" + extension.getKey() + "]", extension.getValue());
        }
        
        // Unknown fields print last at the same indent; a null set prints nothing.
        UnknownFieldSet unknownFields = ((GeneratedMessageLite) message).unknownFields;
        
        if (unknownFields != null)
            unknownFields.printTo(buffer, indent);
    }
}
