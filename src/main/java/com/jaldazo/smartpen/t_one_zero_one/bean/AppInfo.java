/*
 * Holds, through plain getters and setters, what is needed to show an app and target it: label and
 * icon for display, package and launcher class name for launching.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive a share or an e-mail: label, icon, package and launcher activity.
 */
public class AppInfo {
    /**
     * Every field stays null until its setter runs.
     */
    private String appPkgName;//包名
    private String appLauncherClassName;//启动类名
    private String appName;//应用名称
    private Drawable appIcon;//应用图标

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public String getAppLauncherClassName() {
        return appLauncherClassName;
    }

    public void setAppLauncherClassName(String appLauncherClassName) {
        this.appLauncherClassName = appLauncherClassName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * The icon is left out; only the three strings are printed.
     */
    @Override
    public String toString() {
        return "AppInfo{" +
                "appPkgName='" + appPkgName + '\'' +
                ", appLauncherClassName='" + appLauncherClassName + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }
}
