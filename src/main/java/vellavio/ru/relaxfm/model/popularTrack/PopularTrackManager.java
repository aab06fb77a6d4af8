package vellavio.ru.relaxfm.model.popularTrack;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of getPopularTracks: result is the list of tracks.
 */
public class PopularTrackManager {
    private String status;
    private String errorCode;
    @SerializedName("result")
    private ArrayList<ResultPopular> resultPopular;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ArrayList<ResultPopular> getResultPopular() {
        return resultPopular;
    }
}
