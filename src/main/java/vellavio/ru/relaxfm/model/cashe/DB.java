/*
 * Wraps one SQLite helper behind a process-wide instance and offers three groups of operations.
 * Stream URLs are replaced as a batch inside a transaction. Cached answers keep one row per key;
 * they are written by delete-then-insert and read back with an age limit. Alarms are mapped to and
 * from AlarmModel, with the seven repeat days packed into one text column.
 */
package vellavio.ru.relaxfm.model.cashe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import vellavio.ru.relaxfm.model.alarm.AlarmModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to DBHelper's tables: stream URLs, cached API answers (cashe, cashe_news) and alarms.
 * Each method takes the database from the helper, so it works with or without open(); close()
 * closes the helper, which opens again on the next call. Times are epoch milliseconds.
 */
public class DB {
    /**
     * Replaced by getInstance whenever the application context differs; only read and written
     * inside that synchronized method.
     */
    private static DB instance;

    private final Context context;
    private final DBHelper dbHelper;

    /**
     * Private so instances come only from getInstance, which passes the application context.
     */
    private DB(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
    }

    public static synchronized DB getInstance(Context context) {
        // A new application context (as each Robolectric test has) gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // The application context, not the caller's, is kept, so the instance never holds on
            // to an activity.
            instance = new DB(context.getApplicationContext());
        }
        return instance;
    }

    public void open() {
        dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private SQLiteDatabase db() {
        // getWritableDatabase returns the helper's open database, opening or creating it first if
        // needed.
        return dbHelper.getWritableDatabase();
    }

    //---stream URLs---//

    public Cursor getURLFromCashe() {
        // The caller owns the returned cursor and must close it; rows come in idprimary order.
        return db().query("StreamUrlTable", new String[]{"idStation", "last_update", "StreamURL"},
                null, null, null, null, "idprimary");
    }

    /**
     * Replaces every cached URL with the given ones of this station.
     */
    public void addStreamURLtoCashe(String idStation, String type, String[] urls, String format) {
        SQLiteDatabase database = db();
        // One timestamp for the whole batch, so every URL shares the same last_update.
        long now = System.currentTimeMillis();
        // The delete and inserts commit together; if anything throws, endTransaction without
        // setTransactionSuccessful rolls back to the previous URLs. An empty array leaves the
        // table empty.
        database.beginTransaction();
        try {
            database.delete("StreamUrlTable", null, null);
            for (String url : urls) {
                ContentValues cv = new ContentValues();
                cv.put("idStation", idStation);
                cv.put("type", type);
                cv.put("format", format);
                cv.put("StreamURL", url);
                cv.put("last_update", now);
                database.insert("StreamUrlTable", null, cv);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    //---cached answers---//

    public String getServiceFromCashe(int key, long maxAgeMs) {
        // The int key is stored as text in service_name.
        return getBody("cashe", "service_name", String.valueOf(key), maxAgeMs);
    }

    public void insertCacheService(int key, String body) {
        putBody("cashe", "service_name", String.valueOf(key), body);
    }

    public String getNewsFromCahe(String url, long maxAgeMs) {
        return getBody("cashe_news", "url_request", url, maxAgeMs);
    }

    public void insertCacheNews(String url, String body) {
        putBody("cashe_news", "url_request", url, body);
    }

    /**
     * The body stored under key, or null when there is none or it is older than maxAgeMs.
     */
    private String getBody(String table, String keyColumn, String key, long maxAgeMs) {
        // Reads only the newest row for the key ("idprimary DESC", limit "1"): its body and
        // creation time.
        Cursor cursor = db().query(table, new String[]{"response_body", "time_create"},
                keyColumn + " = ?", new String[]{key}, null, null, "idprimary DESC", "1");
        try {
            // Example: with maxAgeMs 600000, a row written 11 minutes ago is 660000 ms old, so the
            // result is null; a row exactly at the limit still counts.
            if (cursor.moveToFirst()
                    && System.currentTimeMillis() - cursor.getLong(1) <= maxAgeMs) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private void putBody(String table, String keyColumn, String key, String body) {
        SQLiteDatabase database = db();
        // Deleting first keeps at most one row per key. Delete and insert are not in a
        // transaction, so a failed insert leaves the key with no row.
        database.delete(table, keyColumn + " = ?", new String[]{key});
        ContentValues cv = new ContentValues();
        cv.put(keyColumn, key);
        cv.put("response_body", body);
        cv.put("time_create", System.currentTimeMillis());
        database.insert(table, null, cv);
    }

    //---alarms---//

    public List<AlarmModel> getAlarms() {
        List<AlarmModel> alarms = new ArrayList<>();
        // In creation order by idprimary; an empty table gives an empty list.
        Cursor cursor = db().query("alarm", null, null, null, null, null, "idprimary");
        try {
            while (cursor.moveToNext()) {
                alarms.add(toAlarm(cursor));
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    public AlarmModel getAlarm(long id) {
        Cursor cursor = db().query("alarm", null, "idprimary = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? toAlarm(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a new alarm and returns its id.
     */
    public long createAlarm(AlarmModel alarm) {
        ContentValues cv = toValues(alarm);
        cv.put("time_create", System.currentTimeMillis());
        // SQLite's insert returns the new row id, or -1 on failure, which leaves the alarm looking
        // unsaved.
        alarm.id = db().insert("alarm", null, cv);
        return alarm.id;
    }

    public void updateAlarm(AlarmModel alarm) {
        // Matches by alarm.id; an id with no row updates nothing.
        db().update("alarm", toValues(alarm), "idprimary = ?", new String[]{String.valueOf(alarm.id)});
    }

    public void deleteAlarm(long id) {
        db().delete("alarm", "idprimary = ?", new String[]{String.valueOf(id)});
    }

    /**
     * days_alarm holds seven comma-separated true/false values, Sunday first.
     */
    private ContentValues toValues(AlarmModel alarm) {
        StringBuilder days = new StringBuilder();
        // Only Monday set gives "false,true,false,false,false,false,false".
        for (int i = 0; i < 7; i++) {
            if (i > 0) days.append(',');
            days.append(alarm.getRepeatingDay(i));
        }
        ContentValues cv = new ContentValues();
        cv.put("name_alarm", alarm.name);
        cv.put("hour_alarm", alarm.timeHour);
        cv.put("minute_alarm", alarm.timeMinute);
        cv.put("days_alarm", days.toString());
        // Booleans are stored in SQLite as 1 or 0, which toAlarm reads back with != 0.
        cv.put("weekly_alarm", alarm.repeatWeekly);
        cv.put("enabled_alarm", alarm.isEnabled);
        return cv;
    }

    private AlarmModel toAlarm(Cursor c) {
        AlarmModel alarm = new AlarmModel();
        alarm.id = c.getLong(c.getColumnIndex("idprimary"));
        alarm.name = c.getString(c.getColumnIndex("name_alarm"));
        alarm.timeHour = c.getInt(c.getColumnIndex("hour_alarm"));
        alarm.timeMinute = c.getInt(c.getColumnIndex("minute_alarm"));
        // Parses what toValues wrote. parseBoolean treats anything but "true" (ignoring case) as
        // false, and a shorter list leaves the remaining days false.
        String[] days = c.getString(c.getColumnIndex("days_alarm")).split(",");
        for (int i = 0; i < days.length; i++) {
            alarm.setRepeatingDay(i, Boolean.parseBoolean(days[i]));
        }
        alarm.repeatWeekly = c.getInt(c.getColumnIndex("weekly_alarm")) != 0;
        alarm.isEnabled = c.getInt(c.getColumnIndex("enabled_alarm")) != 0;
        return alarm;
    }
}
