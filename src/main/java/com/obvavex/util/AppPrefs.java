/*
 * Static accessors for the app's persisted settings, all kept in the SharedPreferences held by
 * AppApplication.preferences. Getters read the preferences afresh on each call and supply a
 * per-key default. Setters write one key through a single shared editor and apply it, so the new
 * value is readable at once while the disk write happens in the background. Besides device, user,
 * token and store values, the keys hold ad display switches and ad unit ids grouped under the FB_
 * and GL_ prefixes.
 */
package com.obvavex.util;

import android.content.SharedPreferences;

import com.obvavex.AppApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AppPrefs {
    /**
     * The editor is obtained while the class initialises, so AppApplication.preferences must
     * already be assigned the first time any AppPrefs member is used; otherwise class setup fails.
     * Every setter reuses this one editor.
     */
    private static SharedPreferences.Editor editor = getPrefs().edit();
    private static SharedPreferences getPrefs() {
        return AppApplication.preferences;
    }

    public static String getDeviceId() {
        // An empty string means no device id has been stored yet.
        return getPrefs().getString("DeviceID", "");
    }

    public static void setDeviceId(String deviceId) {
        editor.putString("DeviceID", deviceId).apply();
    }

    public static String getFcmToken() {
        return getPrefs().getString("FcmToken", "");
    }

    /**
     * The messaging service stores an empty string here for a null token, so an empty value covers
     * both a null token and no token at all.
     */
    public static void setFcmToken(String fcmToken) {
        editor.putString("FcmToken", fcmToken).apply();
    }

    public static String getPackageName() {
        // When nothing is stored, this falls back to this app's own package from
        // AppApplication.appContext. The store and share helpers in AppUtils build their links
        // from this value, so storing another package redirects them.
        return getPrefs().getString("PackageName", AppApplication.appContext.getPackageName());
    }

    public static void setPackageName(String packageName) {
        editor.putString("PackageName", packageName).apply();
    }

    public static String getUserId() {
        // The user id is kept as a string, with "0" as its default rather than an empty string.
        return getPrefs().getString("UserID", "0");
    }

    public static void setUserId(String userId) {
        editor.putString("UserID", userId).apply();
    }

    /**
     * Empty means no custom download URL; AppUtils then falls back to the store listing for
     * getPackageName.
     */
    public static String getDownloadUrl() {
        return getPrefs().getString("DownloadURL", "");
    }

    public static void setDownloadUrl(String downloadUrl) {
        editor.putString("DownloadURL", downloadUrl).apply();
    }
    /**
     * The list is stored as a JSON array, and the default "[]" yields an empty list. A stored
     * "null", as written by setVisitedPosts(null), reads back as null rather than as an empty
     * list.
     */
    public static List<String> getVisitedPosts() {
        Gson gson = new Gson();
        String json = getPrefs().getString("VisitedPost","[]");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Each call replaces the whole stored array, so adding one entry means reading the list,
     * appending and writing all of it back.
     */
    public static void setVisitedPosts(List<String> visitedPosts) {
        Gson gson = new Gson();
        editor.putString("VisitedPost",gson.toJson(visitedPosts)).apply();
    }

    public static Boolean getIsSubscribe() {
        return getPrefs().getBoolean("IsSubscribe", false);
    }

    public static void setIsSubscribe(Boolean isSubscribe) {
        // Boolean and Integer parameters are unboxed when they are put into the editor, so passing
        // null throws a NullPointerException instead of storing anything; the same holds for every
        // boxed setter here.
        editor.putBoolean("IsSubscribe", isSubscribe).apply();
    }

    public static Boolean getAdOpen() {
        return getPrefs().getBoolean("AdOpen", false);
    }

    public static void setAdOpen(Boolean isOpen) {
        editor.putBoolean("AdOpen", isOpen).apply();
    }

    public static Integer getAppVersionCode() {
        // Defaults to 1 when no version code has been stored.
        return getPrefs().getInt("AppVersionCode", 1);
    }

    public static void setAppVersionCode(Integer versionCode) {
        editor.putInt("AppVersionCode", versionCode).apply();
    }

    // Facebook
    //Banner
    public static void setFbDisplayBanner(Boolean displayFbBanner) {
        // In the FB_ group, each ad format pairs a display switch, false by default, with an ad
        // unit id, empty by default.
        editor.putBoolean("FB_DisplayBanner", displayFbBanner).apply();
    }

    public static Boolean getFbDisplayBanner() {
        return getPrefs().getBoolean("FB_DisplayBanner", false);
    }

    public static void setFbBannerId(String adId) {
        editor.putString("FB_BannerId", adId).apply();
    }

    public static String getFbBannerId() {
        return getPrefs().getString("FB_BannerId", "");
    }

    //Medium Banner
    public static void setFbDisplayMediumBanner(Boolean displayFbMediumBanner) {
        editor.putBoolean("FB_DisplayMediumBanner", displayFbMediumBanner).apply();
    }

    public static Boolean getFbDisplayMediumBanner() {
        return getPrefs().getBoolean("FB_DisplayMediumBanner", false);
    }

    public static void setFbMediumBannerId(String adId) {
        editor.putString("FB_MediumBannerId", adId).apply();
    }

    public static String getFbMediumBannerId() {
        return getPrefs().getString("FB_MediumBannerId", "");
    }

    //Native Banner
    public static void setFbDisplayNativeBanner(Boolean displayFbNativeBanner) {
        editor.putBoolean("FB_DisplayNativeBanner", displayFbNativeBanner).apply();
    }

    public static Boolean getFbDisplayNativeBanner() {
        return getPrefs().getBoolean("FB_DisplayNativeBanner", false);
    }

    public static void setFbNativeBannerId(String adId) {
        editor.putString("FB_NativeBannerId", adId).apply();
    }

    public static String getFbNativeBannerId() {
        return getPrefs().getString("FB_NativeBannerId", "");
    }

    //Native
    public static void setFbDisplayNative(Boolean displayFbNative) {
        editor.putBoolean("FB_DisplayNative", displayFbNative).apply();
    }

    public static Boolean getFbDisplayNative() {
        return getPrefs().getBoolean("FB_DisplayNative", false);
    }

    public static void setFbNativeId(String adId) {
        editor.putString("FB_NativeId", adId).apply();
    }

    public static String getFbNativeId() {
        return getPrefs().getString("FB_NativeId", "");
    }

    public static void setFbNativeCount(Integer count) {
        editor.putInt("FB_NativeCount", count).apply();
    }

    public static Integer getFbNativeCount() {
        // The FB native count defaults to 4, while the GL native count defaults to 0.
        return getPrefs().getInt("FB_NativeCount", 4);
    }

    //Interstitial
    public static void setFbDisplayInterstitial(Boolean displayFbInterstitial) {
        editor.putBoolean("FB_DisplayInterstitial", displayFbInterstitial).apply();
    }

    public static Boolean getFbDisplayInterstitial() {
        return getPrefs().getBoolean("FB_DisplayInterstitial", false);
    }

    public static void setFbInterstitialId(String adId) {
        editor.putString("FB_InterstitialId", adId).apply();
    }

    public static String getFbInterstitialId() {
        return getPrefs().getString("FB_InterstitialId", "");
    }

    public static void setFbAdOpen(Boolean isOpen) {
        // FB_AdOpen and GL_AdOpen are flags separate from the plain AdOpen key above, and each
        // defaults to false.
        editor.putBoolean("FB_AdOpen", isOpen).apply();
    }

    public static Boolean getFbAdOpen() {
        return getPrefs().getBoolean("FB_AdOpen", false);
    }

    // Google
    //Banner
    public static void setGlDisplayBanner(Boolean displayGlBanner) {
        // The GL_ group mirrors the FB_ layout and adds a smart banner, an interstitial count and
        // a separate GL_AdID string.
        editor.putBoolean("GL_DisplayBanner", displayGlBanner).apply();
    }

    public static Boolean getGlDisplayBanner() {
        return getPrefs().getBoolean("GL_DisplayBanner", false);
    }

    public static void setGlBannerId(String adId) {
        editor.putString("GL_BannerId", adId).apply();
    }

    public static String getGlBannerId() {
        return getPrefs().getString("GL_BannerId", "");
    }

    //Medium Banner
    public static void setGlDisplayMediumBanner(Boolean displayGlMediumBanner) {
        editor.putBoolean("GL_DisplayMediumBanner", displayGlMediumBanner).apply();
    }

    public static Boolean getGlDisplayMediumBanner() {
        return getPrefs().getBoolean("GL_DisplayMediumBanner", false);
    }

    public static void setGlMediumBannerId(String adId) {
        editor.putString("GL_MediumBannerId", adId).apply();
    }

    public static String getGlMediumBannerId() {
        return getPrefs().getString("GL_MediumBannerId", "");
    }

    //Smart Banner
    public static void setGlDisplaySmartBanner(Boolean displayGlSmartBanner) {
        editor.putBoolean("GL_DisplaySmartBanner", displayGlSmartBanner).apply();
    }

    public static Boolean getGlDisplaySmartBanner() {
        return getPrefs().getBoolean("GL_DisplaySmartBanner", false);
    }

    public static void setGlSmartBannerId(String adId) {
        editor.putString("GL_SmartBannerId", adId).apply();
    }

    public static String getGlSmartBannerId() {
        return getPrefs().getString("GL_SmartBannerId", "");
    }

    //Native
    public static void setGlDisplayNative(Boolean displayGlNative) {
        editor.putBoolean("GL_DisplayNative", displayGlNative).apply();
    }

    public static Boolean getGlDisplayNative() {
        return getPrefs().getBoolean("GL_DisplayNative", false);
    }

    public static void setGlNativeId(String adId) {
        editor.putString("GL_NativeId", adId).apply();
    }

    public static String getGlNativeId() {
        return getPrefs().getString("GL_NativeId", "");
    }

    public static void setGlNativeCount(Integer count) {
        editor.putInt("GL_NativeCount", count).apply();
    }

    public static Integer getGlNativeCount() {
        return getPrefs().getInt("GL_NativeCount", 0);
    }

    //Interstitial
    public static void setGlDisplayInterstitial(Boolean displayGlInterstitial) {
        editor.putBoolean("GL_DisplayInterstitial", displayGlInterstitial).apply();
    }

    public static Boolean getGlDisplayInterstitial() {
        return getPrefs().getBoolean("GL_DisplayInterstitial", false);
    }

    public static void setGlInterstitialId(String adId) {
        editor.putString("GL_InterstitialId", adId).apply();
    }

    public static String getGlInterstitialId() {
        return getPrefs().getString("GL_InterstitialId", "");
    }

    public static void setGlInterstitialCount(int count) {
        editor.putInt("GL_InterstitialCount", count).apply();
    }

    public static int getGlInterstitialCount() {
        // Takes and returns a primitive int, unlike the boxed counts, and defaults to 1 when
        // nothing is stored.
        return getPrefs().getInt("GL_InterstitialCount", 1);
    }

    public static void setGlAdOpen(Boolean isOpen) {
        editor.putBoolean("GL_AdOpen", isOpen).apply();
    }

    public static Boolean getGlAdOpen() {
        return getPrefs().getBoolean("GL_AdOpen", false);
    }

    public static void setGlAdId(String adId) {
        editor.putString("GL_AdID", adId).apply();
    }

    public static String getGlAdId() {
        return getPrefs().getString("GL_AdID", "");
    }

}
