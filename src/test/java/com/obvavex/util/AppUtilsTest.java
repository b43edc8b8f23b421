/*
 * Pins AppUtils' logging, date and count formatting, and the intents it starts to open or share a
 * store page. Each test runs on a PostListActivity, and the intents it started are popped from its
 * shadow. The default time zone is set to Asia/Kolkata before each test and restored after it, so
 * date output doesn't depend on the machine. onlyTheWebStoreOpens makes market links fail, to
 * exercise the fallback to the web store.
 */
package com.obvavex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.obvavex.AppApplication;
import com.obvavex.AppTestCase;
import com.obvavex.PostListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.TimeZone;

public class AppUtilsTest extends AppTestCase {
    /**
     * The flags every store-opening intent must carry, compared whole.
     */
    private static final int STORE_FLAGS = Intent.FLAG_ACTIVITY_NO_HISTORY
            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

    /**
     * Captured when the instance is created, before openApp changes the zone, so restoreZone puts
     * back the machine's zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Activity activity;
    private String packageName;

    @Before
    public void openApp() {
        // Kolkata has a fixed +5:30 offset with no daylight saving, so the expected strings don't
        // shift with the season.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
        packageName = RuntimeEnvironment.getApplication().getPackageName();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void logDebugWritesAtErrorLevelOnlyWhenLoggingIsOn() {
        AppUtils.logDebug("Tag1", "hello");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tag1");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        // The message is logged with a " = " prefix.
        assertEquals(" = hello", logs.get(0).msg);

        // AppTestCase turns logging back on before the next test.
        AppApplication.loggingEnabled = false;
        AppUtils.logDebug("Tag2", "hidden");
        assertTrue(ShadowLog.getLogsForTag("Tag2").isEmpty());
    }

    @Test
    public void formatDateReadsUtcAndPrintsInTheDeviceZone() {
        // 14:07 UTC plus 5:30 is 19:37, printed day-month-year with a 12-hour clock as "07:37 PM".
        assertEquals("05-03-2024 07:37 PM", AppUtils.formatDate("2024-03-05 14:07:00"));
        // Unparseable or null input gives "" rather than throwing.
        assertEquals("", AppUtils.formatDate("5 March 2024"));
        assertEquals("", AppUtils.formatDate(null));
    }

    @Test
    public void parseDateToMillisReadsUtcAndFallsBackToNow() {
        // The same instant as in the service test despite the Kolkata default zone, so the input
        // is read as UTC.
        assertEquals(1709647620000L, AppUtils.parseDateToMillis("2024-03-05 14:07:00"));

        // A bad date falls back to the current time, so it must land between two clock reads.
        long before = System.currentTimeMillis();
        long parsed = AppUtils.parseDateToMillis("not a date");
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
    }

    @Test
    public void formatCountCutsToOneDecimalWithASuffix() {
        // 1999 is 1.999k, cut rather than rounded to 1.9k; 2000 prints "2k", dropping ".0"; 123456
        // prints "123k"; Integer.MAX_VALUE, 2147483647, gives 2.1b.
        assertEquals("999", AppUtils.formatCount(999));
        assertEquals("1.9k", AppUtils.formatCount(1999));
        assertEquals("2k", AppUtils.formatCount(2000));
        assertEquals("123k", AppUtils.formatCount(123456));
        assertEquals("2.5m", AppUtils.formatCount(2500000));
        assertEquals("2.1b", AppUtils.formatCount(Integer.MAX_VALUE));
    }

    @Test
    public void openOwnAppInStoreOpensTheMarketPage() {
        AppUtils.openOwnAppInStore(activity);

        // getNextStartedActivity pops the most recent recorded intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=" + packageName), opened.getData());
        assertEquals(STORE_FLAGS, opened.getFlags());
    }

    @Test
    public void openOwnAppInStoreFallsBackToTheWebStoreWithoutAMarket() {
        onlyTheWebStoreOpens(packageName);

        AppUtils.openOwnAppInStore(activity);

        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void openAppInStorePrefersTheDownloadUrlThenTheStoredPackage() {
        AppPrefs.setPackageName("org.example.other");
        // With no download URL, the store page of the stored package opens.
        AppUtils.openAppInStore(activity);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=org.example.other"), market.getData());
        assertEquals(STORE_FLAGS, market.getFlags());

        AppPrefs.setDownloadUrl("https://example.org/app.apk");
        // A stored download URL takes precedence over the package.
        AppUtils.openAppInStore(activity);
        assertEquals(Uri.parse("https://example.org/app.apk"), shadowOf(activity).getNextStartedActivity().getData());

        // An empty URL counts as unset, so the stored package is used again.
        AppPrefs.setDownloadUrl("");
        onlyTheWebStoreOpens("org.example.other");
        AppUtils.openAppInStore(activity);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=org.example.other"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareAppSharesTheStoreLinkOrTheDownloadUrl() {
        AppUtils.shareApp(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Posts is worth a look", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link uses https, while the fallback store page uses http.
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName, send.getStringExtra(Intent.EXTRA_TEXT));

        AppPrefs.setDownloadUrl("https://example.org/app.apk");
        AppUtils.shareApp(activity);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/app.apk", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Makes starting an activity fail unless one takes the intent, and lets only a browser take the web store page. */
    private void onlyTheWebStoreOpens(String storedPackage) {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registered only for the exact http web store intent for storedPackage, so the market
        // intent still resolves to nothing.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + storedPackage)), browser);
    }
}
