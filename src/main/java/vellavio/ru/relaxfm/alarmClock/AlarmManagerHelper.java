/*
 * Maps the alarm table onto the system AlarmManager. setAlarms reads every row, skips disabled
 * ones and books a wake-up at the time nextTime computes. cancelAlarms removes the booking for
 * every row, enabled or not. Both build the PendingIntent the same way, so a cancel matches an
 * earlier booking for the same id. Callers cancel, change the table, then book again.
 */
package vellavio.ru.relaxfm.alarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.AlarmPlayService;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules the stored alarms in AlarmManager; each one going off starts AlarmPlayService.
 * The PendingIntent's request code is the alarm id.
 */
public class AlarmManagerHelper {

    public static void setAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<AlarmModel> alarms = DB.getInstance(context).getAlarms();
        for (AlarmModel alarm : alarms) {
            // Disabled rows are not booked.
            if (!alarm.isEnabled) {
                continue;
            }
            // Only the next occurrence is booked; nothing here books the one after it.
            long time = nextTime(alarm, Calendar.getInstance());
            PendingIntent pendingIntent = createPendingIntent(context, alarm);
            // From KitKat on, set may be shifted by the system to batch alarms, so setExact is
            // needed for an on-time ring.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
    }

    public static void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<AlarmModel> alarms = DB.getInstance(context).getAlarms();
        for (AlarmModel alarm : alarms) {
            alarmManager.cancel(createPendingIntent(context, alarm));
        }
    }

    /**
     * The first moment after now at the alarm's hour and minute: today or tomorrow, or, when it
     * has repeat days, the first such day (up to the same weekday next week).
     */
    static long nextTime(AlarmModel alarm, Calendar now) {
        // Works on a clone so the caller's now stays unchanged for the comparisons in the loop.
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
        time.set(Calendar.MINUTE, alarm.timeMinute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        boolean repeats = false;
        for (int day = 0; day < 7; day++) {
            repeats |= alarm.getRepeatingDay(day);
        }
        // Steps one day at a time until the time is strictly after now and, for a repeating alarm,
        // falls on a checked day. DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, hence the -1
        // to match the model's days. Example: now Wednesday 08:00, alarm 07:00 on Monday only;
        // Wednesday 07:00 is past and Thursday to Sunday are unchecked, so Monday 07:00 is
        // returned after five steps.
        while (!time.after(now)
                || (repeats && !alarm.getRepeatingDay(time.get(Calendar.DAY_OF_WEEK) - 1))) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    private static PendingIntent createPendingIntent(Context context, AlarmModel alarm) {
        Intent intent = new Intent(context, AlarmPlayService.class);
        // The intent is the same for every alarm, so the id, narrowed to int, is the request code
        // that keeps each PendingIntent distinct. FLAG_UPDATE_CURRENT reuses a matching one.
        return PendingIntent.getService(context, (int) alarm.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
