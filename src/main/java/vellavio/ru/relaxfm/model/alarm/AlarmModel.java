package vellavio.ru.relaxfm.model.alarm;

/**
 * One row of the alarm table. Repeat days are indexed 0 = Sunday .. 6 = Saturday.
 */
public class AlarmModel {
    /**
     * -1 marks an alarm that was never stored; DB.createAlarm replaces it with the row id.
     */
    public long id = -1;
    public int timeHour;
    public int timeMinute;
    private boolean[] repeatingDays = new boolean[7];
    public boolean repeatWeekly;
    public String name;
    public boolean isEnabled;

    /**
     * dayOfWeek must be 0 to 6. Any other value throws ArrayIndexOutOfBoundsException, here and in
     * the setter.
     */
    public boolean getRepeatingDay(int dayOfWeek) {
        return repeatingDays[dayOfWeek];
    }

    public void setRepeatingDay(int dayOfWeek, boolean value) {
        repeatingDays[dayOfWeek] = value;
    }
}
