package unnamed;

import android.app.AppOpsManager;

/** The usage-access mode of a package, without the exception checkOp throws (API 29). */
public final class AppOpsCompat {

    public static int checkOp(AppOpsManager appOps, int uid, String packageName) {
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
    }

    public static int checkUsageStatsOp(AppOpsManager appOps, int uid, String packageName) {
        return checkOp(appOps, uid, packageName);
    }
}
