/*
 * Creates the app's SQLite schema on first open: a table of cached stream URLs per station, a
 * table of alarms, and two tables of cached response bodies, keyed by service name and by request
 * URL.
 */
package vellavio.ru.relaxfm.model.cashe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vellavio.ru.relaxfm.config.ConfigClass;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        super(context, "vellavio.ru.templateapp.model.Cashe." + ConfigClass.dataBaseName, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AlarmPlayService reads idStation, StreamURL and last_update from the cached-URL cursor,
        // so these column names must stay in step with it.
        db.execSQL("create table `StreamUrlTable` (" +
                "idprimary integer primary key autoincrement," +
                "idStation text," +
                "type text," +
                "format text," +
                "StreamURL text," +
                "last_update text" +
                ");");

        db.execSQL("CREATE TABLE `alarm` (" +
                "idprimary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name_alarm TEXT," +
                "hour_alarm INTEGER," +
                "minute_alarm INTEGER," +
                "days_alarm TEXT," +
                "weekly_alarm BOOLEAN," +
                "tone_alarm TEXT," +
                "enabled_alarm BOOLEAN," +
                "time_create TEXT " +
                ");"
        );

        db.execSQL("CREATE TABLE `cashe` (" +
                "idprimary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "service_name TEXT," +
                "response_body TEXT," +
                "time_create TEXT " +
                ");"
        );

        db.execSQL("CREATE TABLE `cashe_news` (" +
                "idprimary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url_request TEXT," +
                "response_body TEXT," +
                "time_create TEXT " +
                ");"
        );
    }

    /**
     * Nothing runs on upgrade, so a table or column added to onCreate reaches only fresh installs
     * unless the version and this method change together.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
