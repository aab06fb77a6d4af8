/*
 * Edits one alarm on a single screen. onCreate fills a 24-hour time picker, a name field and seven
 * day check boxes from the stored row, or from a fresh alarm set to the current time. saveAlarm
 * copies the widgets back into that same object and writes it. The save button is the only path to
 * the database; Up and Back leave without writing. The write sits between cancelling every system
 * booking and booking them all again, so the schedule follows the table.
 */
package vellavio.ru.relaxfm.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.alarmClock.AlarmManagerHelper;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

import java.util.Calendar;

/**
 * Creates (extra "id" -1) or edits an alarm: time, repeat days and name. Saving stores it
 * enabled, reschedules all alarms and returns to the list, which reloads in onResume.
 */
public class AlarmDetailsActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and changed in place by saveAlarm; its id, -1 until stored, decides
     * between insert and update.
     */
    private AlarmModel alarm;
    private TimePicker timePicker;
    private EditText name;
    // Indexed as AlarmModel's days: 0 = Sunday .. 6 = Saturday.
    private CheckBox[] days = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.alarm_tab_name);
        ab.setDisplayHomeAsUpEnabled(true);

        timePicker = (TimePicker) findViewById(R.id.alarm_details_time_picker);
        timePicker.setIs24HourView(true);
        name = (EditText) findViewById(R.id.alarm_details_name);
        days[0] = (CheckBox) findViewById(R.id.alarm_details_sunday);
        days[1] = (CheckBox) findViewById(R.id.alarm_details_monday);
        days[2] = (CheckBox) findViewById(R.id.alarm_details_tuesday);
        days[3] = (CheckBox) findViewById(R.id.alarm_details_wednesday);
        days[4] = (CheckBox) findViewById(R.id.alarm_details_thursday);
        days[5] = (CheckBox) findViewById(R.id.alarm_details_friday);
        days[6] = (CheckBox) findViewById(R.id.alarm_details_saturday);

        // -1 is both the default and the marker for a new alarm, so a missing extra and an
        // explicit -1 behave the same.
        long id = getIntent().getLongExtra("id", -1);
        if (id != -1) {
            alarm = DB.getInstance(this).getAlarm(id);
        }
        // Also covers an id whose row no longer exists, since getAlarm then returns null; the
        // screen then creates a new alarm.
        if (alarm == null) {
            alarm = new AlarmModel();
            Calendar now = Calendar.getInstance();
            alarm.timeHour = now.get(Calendar.HOUR_OF_DAY);
            alarm.timeMinute = now.get(Calendar.MINUTE);
        }
        timePicker.setCurrentHour(alarm.timeHour);
        timePicker.setCurrentMinute(alarm.timeMinute);
        name.setText(alarm.name);
        // Each box mirrors the repeat day with the same index; a new alarm has all seven
        // unchecked.
        for (int i = 0; i < 7; i++) {
            days[i].setChecked(alarm.getRepeatingDay(i));
        }

        findViewById(R.id.alarm_details_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlarm();
            }
        });
    }

    private void saveAlarm() {
        alarm.timeHour = timePicker.getCurrentHour();
        alarm.timeMinute = timePicker.getCurrentMinute();
        alarm.name = name.getText().toString();
        // Reset first so the |= below ends true exactly when at least one box is checked: only
        // Monday checked gives true, none gives false.
        alarm.repeatWeekly = false;
        for (int i = 0; i < 7; i++) {
            alarm.setRepeatingDay(i, days[i].isChecked());
            alarm.repeatWeekly |= days[i].isChecked();
        }
        // Saving always re-enables the alarm, even one that was turned off before.
        alarm.isEnabled = true;

        DB db = DB.getInstance(this);
        // Every stored alarm is cancelled and then all enabled ones are booked again from the
        // table, so the new or changed row takes effect without tracking which booking changed.
        AlarmManagerHelper.cancelAlarms(this);
        // createAlarm also writes the new row id back into alarm.id.
        if (alarm.id == -1) {
            db.createAlarm(alarm);
        } else {
            db.updateAlarm(alarm);
        }
        AlarmManagerHelper.setAlarms(this);

        // RESULT_OK lets the caller tell a save from Back, which leaves the default cancelled
        // result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves as Back, so nothing is saved.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
