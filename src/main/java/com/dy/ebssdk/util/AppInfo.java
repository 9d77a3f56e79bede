/*
 * Holds one share target's package name, activity class name and icon for the share list. The
 * value passed to setAppName is discarded, so no label is kept.
 */
package com.dy.ebssdk.util;

import android.graphics.drawable.Drawable;

public class AppInfo {

    private String packageName;
    private String name;
    private Drawable loadIcon;


    public void setAppPkgName(String appPkgName) {
        this.packageName = appPkgName;
    }

    /**
     * The activity class name is kept in the field name, which getAppLauncherClassName returns.
     */
    public void setAppLauncherClassName(String appLauncherClassName) {
        this.name = appLauncherClassName;
    }

    public void setAppName(String Name) {
        // 应用名称不保存
    }

    public void setAppIcon(Drawable appIcon) {
        this.loadIcon = appIcon;
    }

    public Drawable getAppIcon() {

        return loadIcon;
    }

    public String getAppPkgName() {

        return packageName;
    }

    public String getAppLauncherClassName() {
        return name;
    }

}
