/*
 * Posts one system notification per call for the messaging service. showNotificationMessage wraps
 * the tap intent in a PendingIntent, downloads the optional image and hands a new builder to
 * postNotification. On Android O and later, postNotification re-registers the high-importance
 * channel and vibrates; on all versions it styles the notification, plays the default sound itself
 * and calls notify. The enabled, sound, vibration and light switches are private and set only in
 * the constructor, so each instance has all of them on.
 */
package com.obvavex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.obvavex.util.AppUtils;
import com.coinmasterrewards.cmb.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    private Context context;
    private String channelId;

    private int defaultLEDColor;
    private int defaultLEDOnMS = 3000;
    private int defaultLEDOffMS = 3000;
    /**
     * Alternating off and on durations in milliseconds: no delay, 300 on, 400 off, 300 on.
     */
    private long[] defaultVibrate = new long[]{0, 300, 400, 300};

    private boolean enabled;
    private boolean vibrate;
    private boolean playSound;
    private boolean showLights;
    NotificationHelper(Context context) {
        this.context = context;
        enabled = true;
        playSound = true;
        vibrate = true;
        showLights = true;
        defaultLEDColor = Color.RED;
        channelId = context.getResources().getString(R.string.notificationChannelId);
    }

    /**
     * Blocks the calling thread until the download ends. Returns null on an IOException and when
     * the bytes do not decode as an image; the caller then uses the text style.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);// download image
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The channel is created without sound, so the sound is played here through a Ringtone. It
     * takes the notification default, else the alarm, else the ringtone; a failure is printed and
     * posting continues silently.
     */
    private void playDefaultSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notification == null) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
            if (notification == null) {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }

            if (notification != null) {
                final Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postNotification(NotificationCompat.Builder builder, String title, String message, PendingIntent resultPendingIntent, Bitmap bitmap, int notificationId, long dateTime) {
        AppUtils.logDebug(TAG, "showNotification");

        if (!enabled)
            return;
        // A push without a title shows the app's name, as Html.fromHtml and the channel need one.
        if (TextUtils.isEmpty(title))
            title = context.getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // On each post the channel is registered again, named after the current title and
            // described by the message.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, importance);
            notificationChannel.setDescription(message);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setSound(null, null);
            if (vibrate) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    VibrationEffect vibrationEffect = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A repeat index of -1 plays the waveform once; this direct vibration
                        // comes in addition to the builder's vibrate pattern.
                        vibrationEffect = VibrationEffect.createWaveform(defaultVibrate, -1);
                    }
                    v.vibrate(vibrationEffect);
                }
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The large icon is always the round launcher image; the downloaded bitmap appears only in
        // the expanded big-picture view.
        Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_round);

        // Html.fromHtml makes markup in the title and message render as formatting rather than as
        // literal text.
        builder.setTicker(Html.fromHtml(title));
        builder.setAutoCancel(true);
        builder.setChannelId(channelId);
        builder.setContentTitle(Html.fromHtml(title));
        builder.setContentText(Html.fromHtml(message));
        builder.setContentIntent(resultPendingIntent);
        builder.setWhen(dateTime);
        builder.setSmallIcon(R.drawable.ic_state_notification);
        builder.setLargeIcon(bitmapIcon);
        builder.setShowWhen(true);

        // Without an image, BigTextStyle lets a long message expand past one line.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(Html.fromHtml(title));
            bigPictureStyle.setSummaryText(Html.fromHtml(message));
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(Html.fromHtml(message));
            builder.setStyle(bigTextStyle);
        }

        if (showLights) {
            builder.setLights(defaultLEDColor, defaultLEDOnMS, defaultLEDOffMS);
        }
        if (vibrate) {
            builder.setVibrate(defaultVibrate);
        }

        // Priority is MAX on O and later and HIGH on N. Lollipop and Marshmallow get only public
        // lock-screen visibility, and older versions keep the builder defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Notification notification = builder.build();
        // Without a NotificationManager nothing is posted and no sound plays; with one, notify
        // replaces any shown notification that has the same id.
        if (notificationManager != null) {
            if (playSound) {
                playDefaultSound();
            }
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * A null or empty message returns before any work. Request code 0 with FLAG_UPDATE_CURRENT
     * means intents that are equal apart from their extras share one PendingIntent, whose extras
     * are updated to the latest call's.
     */
    void showNotificationMessage(String title, String message, Intent intent, String imageUrl, int id, long dateTime) {
        AppUtils.logDebug(TAG, "showNotificationMessage => " + title + " , " + message);
        if (TextUtils.isEmpty(message))
            return;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = null;
        // The image is fetched only for text longer than four characters that matches
        // Patterns.WEB_URL; otherwise the bitmap stays null.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            bitmap = downloadBitmap(imageUrl);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        postNotification(builder, title, message, resultPendingIntent, bitmap, id, dateTime);
    }

}
