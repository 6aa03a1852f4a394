/*
 * Schedules a repeating wake-up broadcast that first fires one day from now and then once a day.
 * Each firing posts a notification naming the melody at the shared counter UIApplication.brojac,
 * then stores the incremented counter in preferences. Once the counter reaches MELODIES_COUNT the
 * same broadcast cancels its own alarm.
 */
package com.lorveto;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A daily alarm that announces the melodies one by one, until each has been announced once.
public class AlarmService extends BroadcastReceiver {

    /**
     * Left null by the no-argument constructor, so startAlarm works only on an instance built with
     * a context; onReceive uses the context it is given.
     */
    private Context context;

    public AlarmService() {
    }

    public AlarmService(Context context) {
        this.context = context;
    }

    private static PendingIntent alarmIntent(Context context) {
        // Request code 0 and the same explicit intent give a matching PendingIntent each time,
        // which is why cancel in onReceive removes the alarm registered in startAlarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmService.class),
                PendingIntent.FLAG_IMMUTABLE);
    }

    public void startAlarm() {
        // RTC_WAKEUP wakes the device; the first trigger is a day ahead, then it repeats every
        // INTERVAL_DAY.
        context.getSystemService(AlarmManager.class).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                alarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the array index in range: with 5 melodies, counters 0 through 4 are announced.
        if (UIApplication.brojac < UIApplication.MELODIES_COUNT) {
            NotificationManager notifications = context.getSystemService(NotificationManager.class);
            notifications.createNotificationChannel(new NotificationChannel("melodies",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // Fixed id 1, so a new announcement replaces the previous one rather than stacking.
            notifications.notify(1, new Notification.Builder(context, "melodies")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.new_melody,
                            UIApplication.melodyNames[UIApplication.brojac]))
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                            new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build());
            // Pre-increment stores the next index to announce, the same file and key
            // UIApplication.onCreate reads back on the next process start.
            context.getSharedPreferences("izzy_ringtones", Context.MODE_PRIVATE).edit()
                    .putInt("brojac", ++UIApplication.brojac).apply();
        }
        // A separate check, not an else, so the firing that announces the last melody (counter 4
        // to 5 with 5 melodies) also cancels the alarm.
        if (UIApplication.brojac >= UIApplication.MELODIES_COUNT) {
            context.getSystemService(AlarmManager.class).cancel(alarmIntent(context));
        }
    }
}
