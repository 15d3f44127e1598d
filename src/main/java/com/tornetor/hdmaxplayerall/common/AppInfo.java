/*
 * Holds a package name, an icon string and a display name as plain mutable fields; AppListAdapter
 * reads the name as row text and hands the icon to Glide as the image source.
 */
package com.tornetor.hdmaxplayerall.common;

/**
 * One app of the exit screen's list.
 */
public class AppInfo {
    private String packageName;
    private String icon;
    private String name;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
