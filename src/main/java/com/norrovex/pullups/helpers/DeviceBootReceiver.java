/*
 * Restores the daily reminder after a device restart: it reads the stored Setting row and, when
 * that row lists any alarm days, schedules AlarmReceiver again through AlarmManager.
 */
package com.norrovex.pullups.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovex.pullups.App;
import com.norrovex.pullups.dao.Setting;

public class DeviceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms are lost on a restart: set the daily reminder again when days are stored, as
		// WorkoutExercisesActivity.saveRepeatDays does.
		Setting setting = App.getDaoSession().getSettingDao().load(1L);
		// Only the row with id 1 is read; a missing row or an empty alarm list means there is no
		// reminder to restore.
		if (setting == null || Helper.stringToArray(setting.getAlarms()).isEmpty()) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) App.context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and flags 0 on the same AlarmReceiver intent match any earlier
		// PendingIntent, so setRepeating replaces that alarm instead of adding one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(App.context, 0, new Intent(App.context, AlarmReceiver.class), 0);
		// First fires one day from now, then every INTERVAL_DAY; RTC_WAKEUP wakes the device for
		// it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
	}

}
