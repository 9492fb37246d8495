/*
 * Builds activity PendingIntents and exposes mutableFlag, which is computed once from the
 * platform level when the class loads. It is 0 on older platforms, so OR-ing it into flags there
 * changes nothing.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentCompat {
    public static final int mutableFlag;

    public static PendingIntent createActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    // FLAG_MUTABLE on API 31+, or on API 30 previews with a codename from S to Z
    static {
        int flag = PendingIntent.FLAG_MUTABLE;
        // Below 30 the flag is always 0; at 30 it is kept only when the codename is a single
        // letter from S to Z.
        if (Build.VERSION.SDK_INT < 31) {
            if (Build.VERSION.SDK_INT >= 30) {
                String str = Build.VERSION.CODENAME;
                if (str.length() != 1 || str.charAt(0) < 'S' || str.charAt(0) > 'Z') {
                    flag = 0;
                }
            } else {
                flag = 0;
            }
        }
        mutableFlag = flag;
    }
}
