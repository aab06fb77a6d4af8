/*
 * Gson-filled model for one track record in a broadcast search result; it has no setters, and each
 * value is read back through a getter.
 */
package vellavio.ru.relaxfm.model.searchBroadcast;

import com.google.gson.annotations.SerializedName;

public class Tracks {
    /**
     * With no annotation, Gson matches each of these fields to the JSON key of the same spelling,
     * so renaming a field breaks its mapping.
     */
    private String titleExecutor;
    private String id_c;
    private String stationname;
    private String lastTime;
    private String lastTimeStringDate;
    private String id;
    /**
     * "short" is a Java keyword and cannot be a field name; typed as Object, the value keeps
     * whatever shape Gson gives it, such as a map for a JSON object or a string for a JSON string.
     */
    @SerializedName("short")
    private Object shorting;
    private String lastTimeStringTime;
    private String mdb_idtrack;
    private String title;
    private String time;
    private String duration;
    private String titleTrack;

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getId_c() {
        return id_c;
    }

    public String getStationname() {
        return stationname;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getLastTimeStringDate() {
        return lastTimeStringDate;
    }

    public String getId() {
        return id;
    }

    public Object getShorting() {
        return shorting;
    }

    public String getLastTimeStringTime() {
        return lastTimeStringTime;
    }

    public String getMdb_idtrack() {
        return mdb_idtrack;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitleTrack() {
        return titleTrack;
    }
}
