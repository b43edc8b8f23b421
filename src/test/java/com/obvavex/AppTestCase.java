/*
 * Base for the Robolectric tests: before every test it rebuilds AppPrefs' static editor from the
 * current application's preferences and turns logging back on.
 */
package com.obvavex;

import com.obvavex.util.AppPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new AppApplication for each test but keeps static fields from the test before.
 * Each test starts from a fresh process's state: AppPrefs holds the editor that loading it would make
 * now, and logging is on as in this build.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startFromFreshProcess() throws Exception {
        // Without this swap the editor would still belong to the preferences of an earlier test's
        // application.
        Field editor = AppPrefs.class.getDeclaredField("editor");
        // setAccessible lets the reflective write pass the field's declared access.
        editor.setAccessible(true);
        // The target is null because the field is static.
        editor.set(null, AppApplication.preferences.edit());
        AppApplication.loggingEnabled = true;
    }
}
