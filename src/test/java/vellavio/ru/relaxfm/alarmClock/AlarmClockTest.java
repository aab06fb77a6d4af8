/*
 * Exercises the alarm list screen hosted by UniversalActivity, the details screen that creates and
 * edits alarms, and the scheduling effects seen through the AlarmManager shadow. Alarms are
 * written straight into the app database, and the screen is opened by its fragment tag. List rows
 * are read only after the main looper is idled, so the adapter has laid them out. A launch of the
 * details screen is checked through the application's started-activity queue. Its "id" extra is -1
 * for a new alarm or the saved alarm's id for an edit.
 */
package vellavio.ru.relaxfm.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.suke.widget.SwitchButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.AlarmDetailsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    /**
     * The first test's empty-panel check relies on the database holding no alarms when each test
     * starts.
     */
    android.app.Application app = RuntimeEnvironment.getApplication();
    DB db = DB.getInstance(app);
    AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    ActivityController<UniversalActivity> open() {
        // The alarm tab's name string, passed as the fragmentTag extra, selects the alarm list
        // fragment.
        Intent intent = new Intent(app, UniversalActivity.class).putExtra("fragmentTag", app.getString(R.string.alarm_tab_name));
        ActivityController<UniversalActivity> screen = Robolectric.buildActivity(UniversalActivity.class, intent).setup();
        // Idling runs the posted work, so the list or the empty panel is in place before callers
        // look.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    ListView list(ActivityController<UniversalActivity> screen) {
        // Idles again on every call because the adapter may have been refreshed after a resume or
        // a delete. Children exist only after the pending layout runs.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.get().findViewById(android.R.id.list);
    }

    boolean emptyPanel(ActivityController<UniversalActivity> screen) {
        return screen.get().findViewById(R.id.no_alarm_relativeLayout).getVisibility() == View.VISIBLE;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Day arguments are repeating-day indices: Calendar day-of-week minus one, as the schedule
     * test shows, so 0 is Sunday. The alarm is stored at once.
     */
    AlarmModel alarm(int hour, int minute, boolean enabled, int... days) {
        AlarmModel alarm = new AlarmModel();
        alarm.timeHour = hour;
        alarm.timeMinute = minute;
        alarm.isEnabled = enabled;
        for (int day : days) alarm.setRepeatingDay(day, true);
        db.createAlarm(alarm);
        return alarm;
    }

    /**
     * Each call removes one intent from the queue, so every call checks a new launch. A missing
     * "id" extra reads as 0.
     */
    long startedId(String activity) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(activity, next.getComponent().getClassName());
        return next.getLongExtra("id", 0);
    }

    @Test
    public void listShowsTimeDaysAndSwitchOrEmptyPanel() {
        ActivityController<UniversalActivity> empty = open();
        assertTrue(emptyPanel(empty));
        assertTrue(empty.get().findViewById(R.id.add_alarm_button).isShown());

        alarm(7, 5, true, 0, 1, 3);
        alarm(22, 30, false);
        ActivityController<UniversalActivity> screen = open();
        assertFalse(emptyPanel(screen));
        ListView list = list(screen);
        // Two alarms give two rows in insertion order. Hour and minute are zero-padded around " :
        // ", so 7 and 5 become "07 : 05". The days text keeps its leading and trailing spaces.
        assertEquals(2, list.getChildCount());
        assertEquals("07 : 05", text(list.getChildAt(0), R.id.time_alarm));
        assertEquals(" ПН СР ВС ", text(list.getChildAt(0), R.id.days_alarm));
        assertTrue(((SwitchButton) list.getChildAt(0).findViewById(R.id.switch_alarm)).isChecked());
        assertEquals("22 : 30", text(list.getChildAt(1), R.id.time_alarm));
        assertFalse(((SwitchButton) list.getChildAt(1).findViewById(R.id.switch_alarm)).isChecked());

        // a row scrolled to the other alarm and back before its switch settles changes no alarm
        View row = list.getChildAt(0);
        // getView with the same convertView reuses the one row: first it binds the disabled 22:30
        // alarm, then the enabled 07:05 one. The one-second idle lets any switch change settle
        // before checking that alarm 0 is still enabled.
        list.getAdapter().getView(1, row, list);
        list.getAdapter().getView(0, row, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(db.getAlarms().get(0).isEnabled);
        assertTrue(((SwitchButton) row.findViewById(R.id.switch_alarm)).isChecked());
    }

    @Test
    public void addThenEditThroughDetails() {
        ActivityController<UniversalActivity> screen = open();
        shadowOf(screen.get()).clickMenuItem(R.id.add_alarm);
        // The menu item and the empty panel's button both open the details screen with id -1,
        // which marks a new alarm.
        assertEquals(-1, startedId(AlarmDetailsActivity.class.getName()));
        screen.get().findViewById(R.id.add_alarm_button).performClick();
        assertEquals(-1, startedId(AlarmDetailsActivity.class.getName()));

        // The details screen is built by hand from an intent of the same shape, because the launch
        // was only recorded.
        AlarmDetailsActivity details = Robolectric.buildActivity(AlarmDetailsActivity.class,
                new Intent(app, AlarmDetailsActivity.class).putExtra("id", -1L)).setup().get();
        TimePicker time = (TimePicker) details.findViewById(R.id.alarm_details_time_picker);
        time.setCurrentHour(6);
        time.setCurrentMinute(45);
        ((CheckBox) details.findViewById(R.id.alarm_details_monday)).setChecked(true);
        ((CheckBox) details.findViewById(R.id.alarm_details_sunday)).setChecked(true);
        ((EditText) details.findViewById(R.id.alarm_details_name)).setText("Работа");
        details.findViewById(R.id.alarm_details_save).performClick();
        assertTrue(details.isFinishing());

        // Saving finishes the details screen. The list is reloaded here by taking the hosting
        // screen through pause and resume.
        screen.pause().resume();
        ListView list = list(screen);
        assertFalse(emptyPanel(screen));
        assertEquals("06 : 45", text(list.getChildAt(0), R.id.time_alarm));
        assertEquals(" ПН ВС ", text(list.getChildAt(0), R.id.days_alarm));
        AlarmModel saved = db.getAlarms().get(0);
        assertEquals("Работа", saved.name);
        // A newly saved alarm starts enabled.
        assertTrue(saved.isEnabled);

        list.getChildAt(0).findViewById(R.id.edit).performClick();
        long id = startedId(AlarmDetailsActivity.class.getName());
        // The edit button's intent carries the stored id, so saving again must update that alarm
        // rather than add one, as the count of 1 below confirms.
        assertEquals(saved.id, id);
        details = Robolectric.buildActivity(AlarmDetailsActivity.class,
                new Intent(app, AlarmDetailsActivity.class).putExtra("id", id)).setup().get();
        assertEquals("Работа", ((EditText) details.findViewById(R.id.alarm_details_name)).getText().toString());
        assertTrue(((CheckBox) details.findViewById(R.id.alarm_details_sunday)).isChecked());
        ((TimePicker) details.findViewById(R.id.alarm_details_time_picker)).setCurrentHour(8);
        details.findViewById(R.id.alarm_details_save).performClick();
        screen.pause().resume();
        assertEquals(1, db.getAlarms().size());
        assertEquals("08 : 45", text(list(screen).getChildAt(0), R.id.time_alarm));
    }

    @Test
    public void switchTogglesAndLongPressDeletes() {
        alarm(7, 0, true);
        ActivityController<UniversalActivity> screen = open();
        SwitchButton onOff = (SwitchButton) list(screen).getChildAt(0).findViewById(R.id.switch_alarm);
        // toggle flips the switch as a user would, and the one-second idle lets the change reach
        // the database and AlarmManager. Off leaves nothing scheduled; on again schedules exactly
        // one alarm.
        onOff.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(db.getAlarms().get(0).isEnabled);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        onOff.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(db.getAlarms().get(0).isEnabled);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // A long press opens a dialog. Its delete button must remove the alarm from the database,
        // cancel its schedule, and switch the screen to the empty panel with no rows.
        list(screen).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delite_alarm_button).performClick();
        assertTrue(db.getAlarms().isEmpty());
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertTrue(emptyPanel(screen));
        assertEquals(0, list(screen).getChildCount());
    }
}
