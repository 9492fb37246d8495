/*
 * Routes permission checks and package lookups through one Context, with each method forwarding to
 * that Context or its PackageManager. Two methods judge the current caller or a uid.
 * isCallerInstantApp decides from the calling binder uid. isPackageForUid tests whether a package
 * name belongs to a uid, either by scanning the uid's package list or through AppOpsManager,
 * depending on com.google.android.gms.common.util.PlatformVersion.isAtLeastKitKat(). No state is kept beyond the Context given
 * at construction.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import androidx.annotation.RecentlyNonNull;

public class PermissionHelper
{

    @RecentlyNonNull
    protected final Context context;

    public PermissionHelper(@RecentlyNonNull Context context) {
        this.context = context;
    }

    /**
     * Uses checkCallingOrSelfPermission, so outside an incoming IPC the answer reflects this app's
     * own grants. The result is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public int checkOwnPermission(@RecentlyNonNull String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(@RecentlyNonNull String permission, @RecentlyNonNull String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    @RecentlyNonNull
    public ApplicationInfo getApplicationInfo(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    @RecentlyNonNull
    public CharSequence getApplicationLabel(@RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
        // ApplicationInfo is fetched with no flags only to feed getApplicationLabel. An unknown
        // package throws NameNotFoundException instead of yielding a label.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    @RecentlyNonNull
    public PackageInfo getPackageInfo(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        String name;
        // A call made from inside this same process is answered by InstantApps.isInstantApp on the own Context, not
        // by a package lookup.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return com.google.android.gms.common.wrappers.InstantApps.isInstantApp(this.context);
        }
        // getNameForUid can return null for a uid with no package. That case, like a false isAtLeastO(),
        // falls through to false.
        if (com.google.android.gms.common.util.PlatformVersion.isAtLeastO() && (name = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) != null) {
            return this.context.getPackageManager().isInstantApp(name);
        }
        return false;
    }

    public final boolean isPackageForUid(int uid, @RecentlyNonNull String packageName) {
        if (!com.google.android.gms.common.util.PlatformVersion.isAtLeastKitKat()) {
            String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
            // A null name or a uid with no packages can never match, so both answer false.
            if (packageName == null || packagesForUid == null) {
                return false;
            }
            for (int i = 0; i < packagesForUid.length; i++) {
                if (packageName.equals(packagesForUid[i])) {
                    return true;
                }
            }
            return false;
        }
        try {
            // checkPackage throws SecurityException when the package is not owned by the uid. That
            // exception is the negative answer and is turned into false below.
            AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                appOpsManager.checkPackage(uid, packageName);
                return true;
            }
            throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
        } catch (SecurityException unused) {
            return false;
        }
    }
}
