/*
 * Runs the app end to end without a device. It resolves the launcher from the manifest and builds
 * it, then creates the messaging service and calls its callbacks directly, in place of Firebase.
 * Afterwards it reads back what the service left behind: the notifications the manager holds, with
 * the screen each tap would open, and the token AppPrefs returns.
 */
package com.obvavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.obvavex.services.MyFirebaseMessagingService;
import com.obvavex.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: boots the app from its manifest, opens the launcher activity, and plays Firebase Cloud
 * Messaging's part: it delivers one push given as -Dpush="key=value;key=value" and, when given,
 * a new token as -Dtoken=..., then prints the notifications posted and the stored token.
 * Run it with: mvn test -Dtest=StartExample -Dpush="type=link;title=Hi;message=Hello;link=https://example.org"
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, so this follows whichever
        // activity the manifest declares; asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + context.getClass().getSimpleName() + ", launcher " + activity.getClass().getSimpleName());

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder push = new RemoteMessage.Builder("app@fcm.googleapis.com");
        for (String pair : System.getProperty("push", "").split(";")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                push.addData(keyValue[0].trim(), keyValue[1]);
            }
        }
        service.onMessageReceived(push.build());
        String token = System.getProperty("token");
        if (token != null) {
            service.onNewToken(token);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        System.out.println("notifications: " + posted.length);
        for (StatusBarNotification status : posted) {
            Bundle extras = status.getNotification().extras;
            // The PendingIntent's saved intent is what a tap would start.
            Intent tap = shadowOf(status.getNotification().contentIntent).getSavedIntent();
            System.out.println("  id " + status.getId()
                    + ", title \"" + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\", text \"" + extras.getCharSequence(Notification.EXTRA_TEXT)
                    + "\", opens " + (tap.getComponent() != null ? tap.getComponent().getClassName() : tap.getAction() + " " + tap.getData()));
        }
        // Quotes make an empty stored token visible in the output.
        System.out.println("stored token: \"" + AppPrefs.getFcmToken() + "\"");
    }
}
