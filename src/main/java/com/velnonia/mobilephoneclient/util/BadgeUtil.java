/*
 * Asks the launcher to show a count on the app icon by broadcasting a BADGE_COUNT_UPDATE intent
 * that names this package and its launch activity. resetBadgeCount sends a count of 0.
 */
package com.velnonia.mobilephoneclient.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标，用通用的BADGE_COUNT_UPDATE广播
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        // Without a launch activity the broadcast cannot name a class, so it is skipped and only
        // logged.
        if (component == null) {
            Tank.Debug("setBadgeCount: 找不到启动界面");
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }
}
