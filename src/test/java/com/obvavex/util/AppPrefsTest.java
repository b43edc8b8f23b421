/*
 * Round-trips AppPrefs setters through their getters and pins the defaults returned before
 * anything is stored; each test relies on AppTestCase giving AppPrefs an editor for this test's
 * preferences.
 */
package com.obvavex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvavex.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class AppPrefsTest extends AppTestCase {

    @Test
    public void storedValuesReadBack() {
        AppPrefs.setFcmToken("token-1");
        AppPrefs.setIsSubscribe(true);
        AppPrefs.setFbNativeCount(7);

        assertEquals("token-1", AppPrefs.getFcmToken());
        assertTrue(AppPrefs.getIsSubscribe());
        // The getter returns an Integer, so the expected value is boxed to compare as objects.
        assertEquals(Integer.valueOf(7), AppPrefs.getFbNativeCount());
    }

    @Test
    public void defaultsBeforeAnythingIsStored() {
        // The default user id is the string "0", not a number.
        assertEquals("0", AppPrefs.getUserId());
        assertEquals(Integer.valueOf(1), AppPrefs.getAppVersionCode());
        assertEquals(Integer.valueOf(4), AppPrefs.getFbNativeCount());
        assertEquals(Integer.valueOf(0), AppPrefs.getGlNativeCount());
        assertEquals(1, AppPrefs.getGlInterstitialCount());
        // The package name defaults to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AppPrefs.getPackageName());
    }

    @Test
    public void visitedPostsKeepTheirOrder() {
        // Nothing stored yet reads as an empty list, not null.
        assertTrue(AppPrefs.getVisitedPosts().isEmpty());

        AppPrefs.setVisitedPosts(Arrays.asList("31", "7", "12"));
        // "31", "7", "12" come back in insertion order, neither numeric nor string order.
        assertEquals(Arrays.asList("31", "7", "12"), AppPrefs.getVisitedPosts());
    }
}
