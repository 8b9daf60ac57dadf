package com.solvodex.pusoydosai.activity.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether the installed app is a debug build.
 */
public class DebugChecker {

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
