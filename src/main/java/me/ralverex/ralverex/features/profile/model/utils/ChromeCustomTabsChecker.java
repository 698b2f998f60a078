package me.ralverex.ralverex.features.profile.model.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Holds only a static check.
 */
public abstract class ChromeCustomTabsChecker {

    // Custom tabs are supported if any installed service handles the custom tabs action
    public static boolean isCustomTabsSupported(Context context) {
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(serviceIntent, 0);

        // A null result and an empty result both count as unsupported.
        return resolveInfos != null && !resolveInfos.isEmpty();
    }
}
