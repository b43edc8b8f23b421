/*
 * Drives the service through receive(). receive() turns key/value pairs into a RemoteMessage,
 * hands it to onMessageReceived, and then idles the main looper so queued local broadcasts are
 * delivered. A receiver registered before each test collects the "pushNotification" and
 * "registrationComplete" broadcasts into broadcasts. Posted notifications are then read back by id
 * from the shadow NotificationManager, and the screen a tap opens is read back through tapOf.
 */
package com.obvavex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obvavex.AppTestCase;
import com.obvavex.PostListActivity;
import com.obvavex.util.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MyFirebaseMessagingServiceTest extends AppTestCase {
    private MyFirebaseMessagingService service;
    private NotificationManager notificationManager;
    private String packageName;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void createService() {
        Context context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = context.getPackageName();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Only these two actions are recorded; other local broadcasts are ignored.
        IntentFilter filter = new IntentFilter("pushNotification");
        filter.addAction("registrationComplete");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Test
    public void notificationPayloadBroadcastsAndOpensThePostList() {
        // The gcm.n.* keys, with gcm.n.e set, make RemoteMessage.getNotification() non-null, so
        // this takes the notification-payload path rather than the data path.
        receive("gcm.n.e", "1", "gcm.n.title", "Hello", "gcm.n.body", "New posts are up");

        assertEquals(1, broadcasts.size());
        assertEquals("pushNotification", broadcasts.get(0).getAction());
        assertEquals("New posts are up", broadcasts.get(0).getStringExtra("message"));
        // Notification payloads are posted under id 0.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PostListActivity.class.getName(), tapOf(notification).getComponent().getClassName());

        // Without a title the notification falls back to "Posts" and replaces the one at id 0.
        receive("gcm.n.e", "1", "gcm.n.body", "No title");
        assertEquals("Posts", shadowOf(notificationManager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void dataPayloadOpensByType() {
        // In data payloads, "id" becomes the notification id.
        receive("id", "3", "title", "Read this", "message", "A link", "type", "link",
                "link", "https://example.org/a", "date_time", "2024-03-05 14:07:00");
        Notification link = shadowOf(notificationManager).getNotification(3);
        assertEquals("Read this", link.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A link", link.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 2024-03-05 is 19787 days after the epoch, which is 1709596800 s; adding 14:07 (50820 s)
        // gives 1709647620 s, so the date is read as UTC.
        assertEquals(1709647620000L, link.when);
        assertEquals(Uri.parse("https://example.org/a"), tapOf(link).getData());
        // Flags are compared whole, so no extra flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tapOf(link).getFlags());

        receive("id", "4", "title", "New", "message", "New app", "type", "new", "link", "https://example.org/new");
        assertEquals(Uri.parse("https://example.org/new"), tapOf(shadowOf(notificationManager).getNotification(4)).getData());

        // An update for this app's own package with version 2 posts a notification that opens the
        // web store; the same payload without a version posts nothing (see
        // dataPayloadsThatShowNothing).
        receive("id", "5", "title", "Update", "message", "Update", "type", "update", "package_name", packageName, "version", "2");
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName),
                tapOf(shadowOf(notificationManager).getNotification(5)).getData());

        receive("id", "6", "title", "Other", "message", "Anything else", "type", "news");
        assertEquals(PostListActivity.class.getName(),
                tapOf(shadowOf(notificationManager).getNotification(6)).getComponent().getClassName());
        // Ids 3 to 6 are distinct, so all four notifications stay posted.
        assertEquals(4, shadowOf(notificationManager).size());
    }

    @Test
    public void dataPayloadsThatShowNothing() {
        // Each receive below is one case that must post nothing: new or link without a link,
        // another app's package, no version, a test notification, a non-numeric id, or no message.
        receive("title", "T", "message", "No link", "type", "new");
        receive("title", "T", "message", "No link", "type", "link");
        receive("title", "T", "message", "Other app", "type", "new", "package_name", "org.example.other", "link", "https://example.org");
        receive("title", "T", "message", "Other app", "type", "update", "package_name", "org.example.other", "version", "2");
        receive("title", "T", "message", "Same version", "type", "update", "package_name", packageName);
        receive("title", "T", "message", "Test", "test_notification", "1");
        receive("title", "T", "message", "Bad id", "id", "seven");
        receive("title", "No message");

        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void pictureFromTheImageUrlElseBigText() throws Exception {
        // A real PNG, so decoding the download succeeds.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher_round.png"));
        // Port 0 picks a free port, and the server binds to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(picture);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            receive("id", "1", "title", "Pictured", "message", "With a picture", "image", base + "/picture.png");
            receive("id", "2", "title", "Missing", "message", "Picture not found", "image", base + "/missing.png");
        } finally {
            server.stop(0);
        }
        // Sent with no image key at all.
        receive("id", "3", "title", "Plain", "message", "No picture");

        Notification pictured = shadowOf(notificationManager).getNotification(1);
        // The compat template extra names the style the builder applied.
        assertEquals(NotificationCompat.BigPictureStyle.class.getName(), NotificationCompat.getExtras(pictured)
                .getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));
        assertNotNull(pictured.extras.get(Notification.EXTRA_PICTURE));
        // A 404 for the image falls back to big text, the same as having no image.
        for (int id : new int[]{2, 3}) {
            Notification plain = shadowOf(notificationManager).getNotification(id);
            assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
            assertNotNull(plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        }

        NotificationChannel channel = notificationManager.getNotificationChannel("posts_channel");
        // The channel's name follows the title of the latest post, "Plain".
        assertEquals("Plain", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertNull(channel.getSound());
    }

    @Test
    public void newTokenIsStoredAndBroadcast() {
        service.onNewToken("token-7");
        // Local broadcasts go out through the main looper, so it must run before broadcasts is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-7", AppPrefs.getFcmToken());
        assertEquals("registrationComplete", broadcasts.get(0).getAction());
        assertEquals("token-7", broadcasts.get(0).getStringExtra("token"));

        service.onNewToken(null);
        // A null token reads back as "".
        assertEquals("", AppPrefs.getFcmToken());
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private void receive(String... keysAndValues) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(push.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent tapOf(Notification notification) {
        // The intent saved in the notification's PendingIntent is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
