/*
 * Shared helpers: conditional logging, and conversion of "yyyy-MM-dd HH:mm:ss" UTC timestamps into
 * local display text or epoch milliseconds. They also format counts compactly with k, m and b
 * suffixes, and build intents that open or share the app's store listing. The store helpers read
 * the package name and the optional download URL from AppPrefs.
 */
package com.obvavex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obvavex.AppApplication;
import com.coinmasterrewards.cmb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Logs only while AppApplication.loggingEnabled is true, writing at error level with the
     * message prefixed by " = ".
     */
    public static void logDebug(String tag, String message) {
        if (AppApplication.loggingEnabled) {
            Log.e(tag, " = " + message);
        }
    }

    /**
     * Parses the input as UTC, then formats it in the device zone as "dd-MM-yyyy hh:mm a"; for
     * example, 13:05:00 becomes 06:35 PM on a device at UTC+05:30. If UTC parsing throws, it
     * retries in the device zone. If that also fails, including for null input, it returns the
     * empty string.
     */
    public static String formatDate(String incomingDate) {
        String formatted = "";
        try {
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            oldFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateObj = oldFormat.parse(incomingDate);
            oldFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
            if (dateObj != null) {
                Date newDateObj = oldFormat.parse(oldFormat.format(dateObj));
                if (newDateObj != null) {
                    formatted = newFormat.format(newDateObj);
                }
            }
        } catch (Exception e) {
            try {
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date dateObj = oldFormat.parse(incomingDate);
                SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
                formatted = newFormat.format(dateObj);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return formatted;
    }

    /**
     * Uses the same parsing as formatDate but returns the epoch milliseconds of the parsed
     * instant. Text that cannot be parsed, or null, yields the current time, so the caller always
     * receives a timestamp.
     */
    public static long parseDateToMillis(String incomingDate) {
        long milliseconds = System.currentTimeMillis();
        try {
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            oldFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateObj = oldFormat.parse(incomingDate);
            oldFormat.setTimeZone(TimeZone.getDefault());

            if (dateObj != null) {
                Date newDateObj = oldFormat.parse(oldFormat.format(dateObj));
                if (newDateObj != null) {
                    milliseconds = newDateObj.getTime();
                }
            }
        } catch (Exception e) {
            try {
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date dateObj = oldFormat.parse(incomingDate);
                String stringDate = oldFormat.format(dateObj);
                Date date = oldFormat.parse(stringDate);
                milliseconds = date.getTime();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return milliseconds;
    }

    /**
     * The index is the number of thousand steps beyond the first, giving k, m, b, then t.
     */
    private static char[] suffixes = {'k', 'm', 'b', 't'};

    /**
     * Removes two digits, then truncates to one decimal: 1999 gives 19.99, then 19 / 10.0 = 1.9
     * and "1.9k", so digits are cut rather than rounded. A result of 1000 or more recurses with
     * the next suffix, so 1500000 gives 1500.0, then 1.5 and "1.5m". Results above 99.9, or with a
     * zero decimal, print as integers: 150000 gives "150k" and 1000 gives "1k".
     */
    private static String formatScaled(double incoming, int power) {
        double scaled = incoming / 100;
        scaled = ((long) scaled) / 10.0;
        boolean round = (scaled * 10) % 10 == 0; //true if the decimal part is equal to 0 (then it's trimmed anyway)
        return scaled < 1000 ? (!(scaled > 99.9) && !round ? scaled + "" : (int) scaled * 10 / 10 + "") + "" + suffixes[power] : formatScaled(scaled, power + 1);
    }

    /**
     * Values below 1000, including negatives, are returned as plain digits; a null value throws
     * when it is unboxed.
     */
    public static String formatCount(Integer value) {
        if (value >= 1000)
            return formatScaled(value, 0);
        else
            return String.valueOf(value);

    }

    /**
     * Tries the store app through a market: scheme URI first; if no activity handles it, opens the
     * web listing instead.
     */
    public static void openOwnAppInStore(Context mContext) {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mContext.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
            mContext.startActivity(intent);
        }
    }

    /**
     * A stored download URL takes priority over the store. Otherwise this behaves like
     * openOwnAppInStore but uses AppPrefs.getPackageName, which may differ from this app's own
     * package.
     */
    public static void openAppInStore(Context mContext) {
        if (!AppPrefs.getDownloadUrl().equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppPrefs.getDownloadUrl()));
            mContext.startActivity(intent);
        } else {

            Uri uri = Uri.parse("market://details?id=" + AppPrefs.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                mContext.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppPrefs.getPackageName()));
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Shares a plain-text link through a chooser: the stored download URL if there is one, else
     * the web listing for AppPrefs.getPackageName. The subject joins the app name and the
     * share_string resource.
     */
    public static void shareApp(Context context) {
        String link = "https://play.google.com/store/apps/details?id=" + AppPrefs.getPackageName();
        if (!AppPrefs.getDownloadUrl().equals("")) {
            link = AppPrefs.getDownloadUrl();
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.share_string));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        sharingIntent.setType("text/plain");

        Intent sendIntent = Intent.createChooser(sharingIntent, context.getString(R.string.share_via));
        context.startActivity(sendIntent);
    }

}
