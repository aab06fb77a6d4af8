/*
 * Shows the alarms as list rows with alternating background shades, the time, the repeat days and
 * an on/off switch. Each row's controls call AlarmClockFragment with the alarm's id: the switch
 * calls setAlarmEnabled, the edit label calls startAlarmDetailsActivity and a long press calls
 * deleteAlarm. Every change to an alarm therefore goes through the fragment.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.AlarmClockFragment;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;

import java.util.List;

public class AlarmListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AlarmModel> mAlarms;

    AlarmClockFragment alarmClockFragment;

    public AlarmListAdapter(Context context, List<AlarmModel> alarms, AlarmClockFragment alarmClockFragment_){
        mContext = context;
        mAlarms = alarms;
        alarmClockFragment = alarmClockFragment_;
    }

    /**
     * Swaps in a new list without calling notifyDataSetChanged, so the caller must trigger the
     * redraw; a null list shows as empty.
     */
    public void setAlarms(List<AlarmModel> alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public int getCount() {
        return mAlarms != null ? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mAlarms != null ? mAlarms.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The alarm's own id is the item id, so ids follow alarms rather than positions; with no
        // list the id falls back to 0.
        return mAlarms != null ? mAlarms.get(i).id : 0;
    }

    @Override
    public View getView(final int vPosition, View vItem, ViewGroup viewGroup) {

        ViewHolder holder;

        if (vItem == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vItem = inflater.inflate(R.layout.item_alarm, viewGroup, false);
            holder = new ViewHolder();
            holder.time_alarm = (TextView) vItem.findViewById(R.id.time_alarm);
            holder.switch_alarm = (SwitchButton) vItem.findViewById(R.id.switch_alarm);
            holder.days_alarm = (TextView) vItem.findViewById(R.id.days_alarm);
            holder.edit = (TextView) vItem.findViewById(R.id.edit);
            vItem.setTag(holder);
        } else {
            holder = (ViewHolder) vItem.getTag();
        }

        // Any failure while binding is swallowed, and the row is returned with whatever had been
        // bound to it before.
        try {
            TypedValue typedValue_dark = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.alarmBackgroundDark, typedValue_dark, true);
            TypedValue typedValue_light = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.alarmBackgroundLight, typedValue_light, true);
            int backgroundDark = typedValue_dark.data;
            int backgroundLight = typedValue_light.data;

            // Odd positions get the light shade and even ones the dark, so rows 0, 1 and 2 are
            // dark, light and dark.
            if (vPosition % 2 != 0 && vPosition != 0) {
                vItem.setBackgroundColor(backgroundLight);
            } else {
                vItem.setBackgroundColor(backgroundDark);
            }

            final AlarmModel model = (AlarmModel) getItem(vPosition);
            if (Application.getTitleFont(mContext.getAssets()) != null)
                holder.time_alarm.setTypeface(Application.getTitleFont(mContext.getAssets()));
            // Pads both fields to two digits: hour 7 and minute 5 give "07 : 05".
            holder.time_alarm.setText(String.format("%02d : %02d", model.timeHour, model.timeMinute));

            // After a leading space, labels are appended for indices 1 to 6 and then 0, each
            // followed by a space. An alarm repeating on indices 1 and 0 shows " ПН ВС ", and one
            // with no days shows a single space.
            String daysOfWeek = " ";
            if (model.getRepeatingDay(1))
                daysOfWeek += "ПН ";
            if (model.getRepeatingDay(2))
                daysOfWeek += "ВТ ";
            if (model.getRepeatingDay(3))
                daysOfWeek += "СР ";
            if (model.getRepeatingDay(4))
                daysOfWeek += "ЧТ ";
            if (model.getRepeatingDay(5))
                daysOfWeek += "ПТ ";
            if (model.getRepeatingDay(6))
                daysOfWeek += "СБ ";
            if (model.getRepeatingDay(0))
                daysOfWeek += "ВС ";

            holder.days_alarm.setText(daysOfWeek);

            // The state is set without the animation: an animated switch reports the change to
            // whichever listener is set when it ends, so a row recycled again meanwhile would
            // write its new alarm. Only the user's taps animate and report.
            holder.switch_alarm.setEnableEffect(false);
            holder.switch_alarm.setChecked(model.isEnabled);
            holder.switch_alarm.setEnableEffect(true);
            // The switch is tagged with its alarm id, and the listener is replaced on every bind,
            // so a recycled switch reports for its current alarm.
            holder.switch_alarm.setTag(model.id);
            holder.switch_alarm.setOnCheckedChangeListener(
                    new SwitchButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                            alarmClockFragment.setAlarmEnabled(model.id, isChecked);
                        }
                    });

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmClockFragment.startAlarmDetailsActivity(model.id);
                }
            });

            // Returning true consumes the long press so it is not also handled as a click.
            vItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alarmClockFragment.deleteAlarm(model.id);
                    return true;
                }
            });

        }catch (Exception e){}

        return vItem;
    }

    public static class ViewHolder{
        TextView time_alarm, days_alarm, edit;
        SwitchButton switch_alarm;
    }
}
