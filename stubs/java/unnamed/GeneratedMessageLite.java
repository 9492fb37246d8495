/*
 * Library internal of protobuf (the generated-message base as ProtoDebugFormat and UnknownFieldSet read it; protobuf's
 * own base keeps these members package-private and types its unknown fields otherwise): a message with its unknown
 * fields, and the reflective getter call that turns a failure into an unchecked error.
 */
package unnamed;

import com.google.protobuf.MessageLite;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class GeneratedMessageLite<MessageType, BuilderType> implements MessageLite {
    protected UnknownFieldSet unknownFields = UnknownFieldSet.getDefaultInstance();

    static Object invokeOrDie(Method method, Object object, Object... params) {
        try {
            return method.invoke(object, params);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }
}
