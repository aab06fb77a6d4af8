/*
 * Checks AlarmManagerHelper's scheduling against the AlarmManager shadow, and its nextTime
 * calculation against fixed clock values. setAlarms is expected to schedule only the enabled
 * alarms from the database, each as a service PendingIntent for AlarmPlayService. cancelAlarms is
 * expected to remove them. nextTime takes an alarm and a current Calendar and returns the next
 * trigger time in milliseconds.
 */
package vellavio.ru.relaxfm.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.AlarmPlayService;

@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {

    /**
     * Day indices are Calendar day-of-week minus one, so Calendar.SATURDAY - 1 marks Saturday, as
     * the check on the scheduled day confirms.
     */
    static AlarmModel alarm(int hour, int minute, int... days) {
        AlarmModel alarm = new AlarmModel();
        alarm.timeHour = hour;
        alarm.timeMinute = minute;
        for (int day : days) alarm.setRepeatingDay(day, true);
        return alarm;
    }

    @Test
    public void setAlarmsSchedulesEnabledOnesAndCancelRemovesThem() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Two hours ahead, wrapping past midnight, so 23 becomes 1. The Saturday-only alarm then
        // falls on a Saturday whatever day the test runs.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        AlarmModel on = alarm(hour, 0, Calendar.SATURDAY - 1);
        on.isEnabled = true;
        // The enabled flag is never set, so this alarm must not be scheduled and only one alarm is
        // expected.
        AlarmModel off = alarm(hour, 30);
        DB.getInstance(app).createAlarm(on);
        DB.getInstance(app).createAlarm(off);

        AlarmManagerHelper.setAlarms(app);
        assertEquals(1, shadowOf(manager).getScheduledAlarms().size());
        ScheduledAlarm scheduled = shadowOf(manager).getNextScheduledAlarm();
        // nextTime is given a fresh now, a few milliseconds after setAlarms ran. The values can
        // only match if the result depends on the day and the alarm time, not on the current
        // milliseconds.
        long expected = AlarmManagerHelper.nextTime(on, Calendar.getInstance());
        assertEquals(expected, scheduled.getTriggerAtMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(expected);
        assertEquals(Calendar.SATURDAY, at.get(Calendar.DAY_OF_WEEK));
        assertTrue(expected > System.currentTimeMillis());
        assertEquals(AlarmPlayService.class.getName(),
                shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(scheduled.operation).isServiceIntent());

        AlarmManagerHelper.cancelAlarms(app);
        assertNull(shadowOf(manager).getNextScheduledAlarm());
    }

    static long at(int day, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so the compared values differ only in day, hour and
        // minute.
        time.set(2024, Calendar.JANUARY, day, hour, minute, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    @Test
    public void nextTimeIsLaterTodayTomorrowOrNextRepeatDay() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(at(10, 10, 0)); // a Wednesday
        // Now is 10:00. 11:30 is still ahead, so the alarm is today. 9:00 has passed, so it is
        // tomorrow. 10:00 equals now and also moves to tomorrow, so an alarm at the current minute
        // is not set for today.
        assertEquals(at(10, 11, 30), AlarmManagerHelper.nextTime(alarm(11, 30), now));
        assertEquals(at(11, 9, 0), AlarmManagerHelper.nextTime(alarm(9, 0), now));
        assertEquals(at(11, 10, 0), AlarmManagerHelper.nextTime(alarm(10, 0), now));
        // A repeat on the same weekday at an earlier hour goes a full seven days ahead. A Monday
        // repeat goes five days ahead, to the next Monday.
        assertEquals(at(17, 9, 0), AlarmManagerHelper.nextTime(alarm(9, 0, Calendar.WEDNESDAY - 1), now));
        assertEquals(at(15, 11, 30), AlarmManagerHelper.nextTime(alarm(11, 30, Calendar.MONDAY - 1), now));
    }
}
