package vellavio.ru.relaxfm.model.history;

import com.google.gson.annotations.SerializedName;

import vellavio.ru.relaxfm.model.title.Short;

/**
 * One track of the broadcast history, as Gson reads it.
 */
public class History {
    private String titleExecutor;
    private String titleTrack;
    /**
     * Mapped from the JSON key "short", which cannot be a Java field name.
     */
    @SerializedName("short")
    private Short shorting;
    /**
     * A nested object that Gson reads from "was_time"; the field keeps the JSON name.
     */
    private WasTime was_time;

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    public Short getShorting() {
        return shorting;
    }

    public WasTime getWas_time() {
        return was_time;
    }

    /**
     * When the track was played; time is the text shown in the row ("HH:mm").
     */
    public static class WasTime {
        private String time;

        public String getTime() {
            return time;
        }
    }
}
