/*
 * Checks that the manifest wires up both AppApplication as the application and PostListActivity as
 * the launcher, and that AppPrefs writes into AppApplication.preferences.
 */
package com.obvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obvavex.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void manifestStartsTheAppAndItsLauncher() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof AppApplication);
        // onCreate stored getApplicationContext(), which for an Application is the instance
        // itself.
        assertSame(application, AppApplication.appContext);

        AppPrefs.setUserId("42");
        // Reading the raw store pins the key name "UserID" as well as the round trip.
        assertEquals("42", AppApplication.preferences.getString("UserID", null));
        assertEquals("42", AppPrefs.getUserId());

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(PostListActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PostListActivity.class, launch).setup().get();
        // A launcher that finished itself during setup would fail here.
        assertFalse(activity.isFinishing());
    }
}
