/*
 * Stand-in for the restring library's entry point (the library is not served): init keeps the
 * application context. The app ships no replacement texts, so its string resources are used as
 * they are (the inflate interceptor is installed by MyApplication through InterceptorClient).
 */
package dev.b3nedikt.restring;

import android.content.Context;

public final class Restring {
    private static Context appContext;

    private Restring() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
