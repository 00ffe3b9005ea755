/*
 * Handles the reminder broadcast. It loads the Setting with key 1, checks today's Calendar day
 * number against that setting's alarms list, and only on a match posts a notification that opens
 * AppFirstScreenActivity. A missing setting or a day that is not listed ends the call without any
 * notification.
 */
package com.norrovex.pullups.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppFirstScreenActivity;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.Setting;

import java.util.Calendar;

/**
 * Posts the workout reminder when today is one of the reminder days stored in the setting's
 * alarms ("2,6,": Calendar day numbers, 1 = Sunday ... 7 = Saturday).
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Created on every matching broadcast on API 26 and up; creating a channel that already exists
     * does not add a second one.
     */
    private static final String CHANNEL_ID = "workout_reminder";
    /**
     * A fixed id means each new reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Setting setting = App.getDaoSession().getSettingDao().load(1L);
        if (setting == null) {
            return;
        }
        // DAY_OF_WEEK as text, e.g. Monday gives "2", so alarms "2,6," match on Monday and Friday;
        // stringToArray trims the items so they compare as plain digits.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        if (!Helper.stringToArray(setting.getAlarms()).contains(today)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and notifications there must name one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Workout Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent openApp = new Intent(context, AppFirstScreenActivity.class);
        // A receiver context is not an activity, so NEW_TASK is required to start one; CLEAR_TOP
        // drops activities above an existing instance.
        openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT reuses the pending intent with request code 0 and replaces its extras;
        // FLAG_IMMUTABLE is added only where the platform defines it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openApp, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("It's time for your workout!")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
