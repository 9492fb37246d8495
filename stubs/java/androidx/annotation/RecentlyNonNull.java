/*
 * Stand-in for the platform SDK's androidx.annotation.RecentlyNonNull (it ships in the SDK's android.jar,
 * which no registry serves): a marker that a value is never null.
 */
package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
