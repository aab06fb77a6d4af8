/*
 * Lists the stored alarms from DB and lets the user add, enable or delete them. The list is
 * rebuilt from the database on each onResume, so returning from AlarmDetailsActivity shows changes
 * made there. AlarmListAdapter is given a reference to this fragment, and setAlarmEnabled,
 * deleteAlarm and startAlarmDetailsActivity are public. Both changes to an alarm follow the same
 * order: AlarmManagerHelper cancels the scheduled alarms, DB is written, then alarms are scheduled
 * again from the stored set.
 */
package vellavio.ru.relaxfm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.AlarmDetailsActivity;
import vellavio.ru.relaxfm.adapters.AlarmListAdapter;
import vellavio.ru.relaxfm.alarmClock.AlarmManagerHelper;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

import java.util.List;

public class AlarmClockFragment extends ListFragment  {
    Context context;
    private AlarmListAdapter mAdapter;
    private DB db;
    RelativeLayout relativeLayout;
    Button addAlarmButton;
    AlarmModel alarmDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the add item appears in the activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        inflater.inflate(R.menu.alarm_clock_menu, menu);

    }
    public static AlarmClockFragment getInstance(){
        AlarmClockFragment fragment = new AlarmClockFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // db is set here because onResume and the alarm actions use it, and they run only after
        // attach.
        db = DB.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.tab_alarm, container, false);
        relativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.no_alarm_relativeLayout);
        addAlarmButton = (Button) fragmentView.findViewById(R.id.add_alarm_button);

        // Same 105 dp top padding, scaled by density, as in the actions screen.
        if(ConfigClass.isAlarmInToolbar){
            RelativeLayout rootLayout = (RelativeLayout)fragmentView.findViewById(R.id.root_layout_alarm);
            float density = context.getResources().getDisplayMetrics().density;
            int height = (int)(105 * density);
            rootLayout.setPadding(0,height, 0,0);
        }

        addAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button and the menu item both open the details screen with id -1.
                startAlarmDetailsActivity(-1);
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume; the empty-state layout is shown when the list is null or empty,
        // and the adapter is still created with that value.
        List<AlarmModel> alarmModels = db.getAlarms();

        if(alarmModels != null && alarmModels.size() != 0){
            relativeLayout.setVisibility(View.INVISIBLE);
        }else {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        mAdapter = new AlarmListAdapter(context, alarmModels,AlarmClockFragment.this);
        setListAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.add_alarm:
                startAlarmDetailsActivity(-1);
                result = true;
                break;

        }
        return result;
    }

    public void startAlarmDetailsActivity(long id) {
        Intent intent = new Intent(context, AlarmDetailsActivity.class);
        intent.putExtra("id", id);
        // The scene transition is used only on API 22 (LOLLIPOP_MR1) and above; older versions
        // start the activity without options. The context is cast to Activity, so it must be the
        // hosting activity stored in onAttach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(((Activity)context),null);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Cancels the scheduled alarms first, updates this one row, then schedules again from the
     * database, so the system schedule follows the stored flags; db.getAlarm must find the id,
     * because its result is used directly.
     */
    public void setAlarmEnabled(long id, boolean isEnabled) {

        AlarmManagerHelper.cancelAlarms(context);
        AlarmModel alarm = db.getAlarm(id);
        alarm.isEnabled = isEnabled;
        db.updateAlarm(alarm);
        AlarmManagerHelper.setAlarms(context);
    }

    public void deleteAlarm(final long alarmId) {

        // The dialog is built only while an activity is attached and not finishing, since a dialog
        // needs a live window to show.
        if(context != null && !((Activity)context).isFinishing()){

        // Inflated with a null parent because the dialog supplies its own container once setView
        // is used.
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.delite_alarm_dialog, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(dialog_layout);
        dialog.setCancelable(true);
        final AlertDialog di = dialog.show();

        View yes = dialog_layout.findViewById(R.id.delite_alarm_button);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Same cancel, change, reschedule order as setAlarmEnabled, with the adapter
                    // refreshed in between so the deleted row disappears.
                    AlarmManagerHelper.cancelAlarms(getActivity());
                    db.deleteAlarm(alarmId);
                    List<AlarmModel> alarmModels = db.getAlarms();

                    if(alarmModels != null && alarmModels.size() != 0){
                        relativeLayout.setVisibility(View.INVISIBLE);
                    }else {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setAlarms(alarmModels);
                    mAdapter.notifyDataSetChanged();
                    AlarmManagerHelper.setAlarms(context);

                    // Only the confirm button is wired; setCancelable(true) lets back or an
                    // outside tap close the dialog without deleting.
                    di.dismiss();
            }
        });


        }
    }

}
