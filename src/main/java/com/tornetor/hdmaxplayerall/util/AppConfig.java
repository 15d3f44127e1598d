/*
 * Holds process-wide settings as public static fields that any class can read or overwrite at run
 * time: server and page URLs, ad unit ids, feature flags, and a network check. Every value starts
 * from the default written here. A value set later lasts until the process ends, since nothing in
 * this class stores it anywhere.
 */
package com.tornetor.hdmaxplayerall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Values the splash screen fills from the remote config; the defaults hold until the server
 * answers.
 */
public class AppConfig {
    public static String serverUrl = "http://videos.example/config.json";
    public static String baseUrl = "http://videos.example/";
    /**
     * This URL and moreApp end in a package= query, so callers append a package name to them.
     */
    public static String promoAppUrl = "http://videos.example/promo.php?package=";
    public static boolean showPromo = true;
    public static boolean showMoreApps = true;

    public static String startappId = "";
    public static String adappId = "";
    public static String adBannerId1 = "";
    public static String adBannerId2 = "";
    public static String adInterId1 = "";
    public static String adInterId2 = "";
    public static String adInterId3 = "";
    public static String adInterId4 = "";
    public static String adNativeId1 = "";
    public static String fbBannerId1 = "";
    public static String fbBannerId2 = "";
    public static String fbInterId1 = "";
    public static String fbInterId2 = "";
    public static String fbNativeId1 = "";
    public static String moreApp = "http://videos.example/moreapps.php?package=";
    public static String privacyPolicy = "http://videos.example/privacy.html";

    /**
     * isAdmob starts false, so AdHelper.canShowAds and AdHelper2.canShowAds both return false
     * until something sets it.
     */
    public static boolean isAdmob = false;
    public static boolean isLocal = true;
    public static boolean isTrand = true;
    public static boolean isStart = true;
    public static boolean isTik = true;

    /**
     * Returns false when the service is missing, when no network is active, or when the active one
     * is not connected. It reads the older NetworkInfo API, so only the default network is
     * checked.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
