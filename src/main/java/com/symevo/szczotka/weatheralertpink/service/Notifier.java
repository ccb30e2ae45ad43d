/*
 * Posts the app's weather alert, honoring three boolean preferences that each default to true:
 * whether to notify at all, and whether to add sound and vibration. On Android O and later it
 * registers the channel-01 channel that WeatherService also creates. It then builds a notification
 * whose tap opens MainActivity with its parent back stack.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.activity.MainActivity;

public class Notifier {

    public static void showNotification(Context context, String message) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // When this preference is off, nothing is posted and the message is dropped.
        boolean newMessageNotification = prefs.getBoolean("notifications_new_message", true);
        if (newMessageNotification) {

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "channel-01";
                String channelName = "WeatherAlert";
                // Creating a channel whose id already exists does not add a duplicate, so
                // repeating this on every alert is harmless.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            boolean newMessageVibrate = prefs.getBoolean("notifications_new_message_vibrate", true);
            boolean newMessageRingtone = prefs.getBoolean("notifications_new_message_ringtone", true);

            String NOTIFICATION_CHANNEL_ID = "channel-01";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

            builder.setSmallIcon(R.drawable.attention_48);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText(context.getResources().getString(R.string.notification_message));
            // The message goes into the subtext; WeatherService passes an empty one for current
            // severe weather, leaving only the fixed title and text.
            builder.setSubText(message);
            builder.setWhen(System.currentTimeMillis());
            // Only this object's defaults are passed to the builder. With both preferences on,
            // defaults becomes DEFAULT_SOUND | DEFAULT_VIBRATE.
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if(newMessageRingtone){
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if(newMessageVibrate){
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            builder.setDefaults(notification.defaults);

            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(notifyIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras on each alert.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(resultPendingIntent);
            // The fixed id 112 makes each new alert replace the previous one instead of stacking.
            mNotificationManager.notify(112, builder.build());
        }
    }
}
