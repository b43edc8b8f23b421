/*
 * Turns Firebase Cloud Messaging callbacks into system notifications through NotificationHelper. A
 * notification payload is broadcast locally as "pushNotification" and shown at once, opening
 * PostListActivity. A data payload is read key by key with defaults, and handleDataMessage then
 * picks the tap target from "type" or drops the message. A new registration token is saved in
 * AppPrefs and broadcast locally as "registrationComplete". Each show path builds its own
 * NotificationHelper, so nothing is kept between messages.
 */
package com.obvavex.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvavex.PostListActivity;
import com.obvavex.util.AppPrefs;
import com.obvavex.util.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Builds a new NotificationHelper on each call; that helper posts nothing when the message is
     * empty, and it downloads the image itself.
     */
    private void showNotification(Context context, String title, String message, Intent intent, String imageUrl, int id, long dateTime) {
        AppUtils.logDebug(TAG, "showNotification => " + message);
        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotificationMessage(title, message, intent, imageUrl, id, dateTime);
    }

    /**
     * Local listeners for "pushNotification" get the body before the notification is posted with
     * no image, id 0 and the current time. Because notify replaces any notification already shown
     * with the same id, this also replaces data messages that arrived without an "id".
     */
    private void handleNotification(String title, String message) {
        AppUtils.logDebug(TAG, "handleNotification title => " + title);
        AppUtils.logDebug(TAG, "handleNotification message => " + message);

        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        Intent resultIntent = new Intent(getApplicationContext(), PostListActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, resultIntent, "", 0, System.currentTimeMillis());
    }

    /**
     * "update" requires this app's package and a version above the installed code, then opens the
     * store web page. "new" requires this app's package and a non-empty link. "link" takes any
     * package but needs a link. Any other type, including the empty default, keeps
     * PostListActivity. A failed check returns with nothing posted.
     */
    private void handleDataMessage(String title, String message, String imageUrl, int id, long dateTime, String type, String packageName, int appVersion, String link) throws PackageManager.NameNotFoundException {
        Intent resultIntent = new Intent(getApplicationContext(), PostListActivity.class);
        // With an installed version code of 5, a "version" of 6 posts the notification, while 5
        // returns early.
        if (type.equals("update")) {
            // appVersion defaults to 1 when "version" is absent, so an update message without a
            // version larger than the installed version code is dropped.
            if (packageName.equals(getPackageName()) && getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < appVersion) {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                resultIntent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                return;
            }
        } else if (type.equals("new")) {
            if (packageName.equals(getPackageName())) {
                if (!link.equals("")) {
                    Uri uri = Uri.parse(link);
                    resultIntent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (type.equals("link")) {
            if (!link.equals("")) {
                Uri uri = Uri.parse(link);
                resultIntent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                return;
            }
        }
        // The new-task and clear-task flags go on whichever intent the branches left, so a tap on
        // a PostListActivity notification starts a fresh task without the app's earlier
        // activities.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        showNotification(getApplicationContext(), title, message, resultIntent, imageUrl, id, dateTime);
    }

    /**
     * A null token is stored as the empty string, which reads back the same as the getter's
     * default when nothing was ever stored; only non-null tokens are logged.
     */
    private void storeToken(String token) {
        if (token == null) {
            token = "";
        } else {
            AppUtils.logDebug(TAG, "NewFCMToken = " + token);
        }
        AppPrefs.setFcmToken(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logDebug(TAG, "Call onMessageReceived");
        if (remoteMessage == null) return;

        AppUtils.logDebug(TAG, "getFrom => " + remoteMessage.getFrom());

        AppUtils.logDebug(TAG, "onMessageReceived => " + remoteMessage.getData());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData()
                .size() > 0) {
            // Any exception here is printed and the data message is dropped, for example a
            // non-numeric "id" or "version", or a failing getPackageInfo. A notification payload
            // in the same message has already been shown above.
            try {
                if (remoteMessage.getData()
                        .containsKey("test_notification"))
                    return;

                // "title" and "message" have no defaults: a null message makes NotificationHelper
                // show nothing, and a null title is replaced by the app name.
                String title = remoteMessage.getData()
                        .get("title");
                String body = remoteMessage.getData()
                        .get("message");
                // Without "package_name", the package checks for "update" and "new" compare this
                // app with itself and pass.
                String packageName = getPackageName();
                long dateTime = System.currentTimeMillis();
                int id = 0;
                if (remoteMessage.getData()
                        .containsKey("id")) {
                    id = Integer.valueOf(remoteMessage.getData()
                            .get("id"));
                }
                if (remoteMessage.getData()
                        .containsKey("date_time")) {
                    String dateTimeString = remoteMessage.getData()
                            .get("date_time");
                    // parseDateToMillis expects "yyyy-MM-dd HH:mm:ss" in UTC and returns the
                    // current time for anything it cannot parse.
                    dateTime = AppUtils.parseDateToMillis(dateTimeString);
                }
                String imageUrl = "";
                if (remoteMessage.getData()
                        .containsKey("image")) {
                    imageUrl = remoteMessage.getData()
                            .get("image");
                }
                String type = "";
                if (remoteMessage.getData()
                        .containsKey("type")) {
                    type = remoteMessage.getData()
                            .get("type");
                }
                if (remoteMessage.getData()
                        .containsKey("package_name")) {
                    packageName = remoteMessage.getData()
                            .get("package_name");
                }
                int appVersion = 1;
                if (remoteMessage.getData()
                        .containsKey("version")) {
                    appVersion = Integer.parseInt(remoteMessage.getData()
                            .get("version"));
                }
                String link = "";
                if (remoteMessage.getData()
                        .containsKey("link")) {
                    link = remoteMessage.getData()
                            .get("link");
                }

                AppUtils.logDebug(TAG, "Title = " + title + ", Message = " + body + ", Image = " + imageUrl + ", Id = " + id + " DateTime = " + dateTime);
                AppUtils.logDebug(TAG, " Type = " + type + " Package = " + packageName + " Version = " + appVersion + " Link = " + link);
                handleDataMessage(title, body, imageUrl, id, dateTime, type, packageName, appVersion, link);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The token is saved before the broadcast, so a receiver of "registrationComplete" can already
     * read it from AppPrefs.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        storeToken(token);

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

}
