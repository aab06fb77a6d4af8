package vellavio.ru.relaxfm.model.searchBroadcast;

import java.util.ArrayList;

/**
 * The period searched and the tracks played in it.
 */
public class ResultSearchBroadcast {
    private Period period;
    /**
     * Null, not empty, when the reply has no "tracks" key.
     */
    private ArrayList<Tracks> tracks;

    public Period getPeriod() {
        return period;
    }

    public ArrayList<Tracks> getTracks() {
        return tracks;
    }
}
