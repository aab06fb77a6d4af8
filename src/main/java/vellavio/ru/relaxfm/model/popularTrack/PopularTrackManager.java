package vellavio.ru.relaxfm.model.popularTrack;

import vellavio.ru.relaxfm.model.Reply;

import java.util.ArrayList;

/**
 * Reply of getPopularTracks: result is the list of tracks.
 */
public class PopularTrackManager extends Reply<ArrayList<ResultPopular>> {

    /**
     * The same list as getResult, under a name of its own; null when result is absent.
     */
    public ArrayList<ResultPopular> getResultPopular() {
        return getResult();
    }
}
