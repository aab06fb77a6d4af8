package vellavio.ru.relaxfm.model.title;

import com.google.gson.annotations.SerializedName;

import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of getTitleBroadcast: the track on air now.
 */
public class TrackManager extends Reply<TrackManager.Result> {

    /**
     * The reply's result object. It holds only the track's "short" data, which is null when
     * absent.
     */
    public static class Result {
        /**
         * "short" is a Java keyword, so the key is mapped to another name.
         */
        @SerializedName("short")
        private Short shorting;

        public Short getShorting() {
            return shorting;
        }
    }
}
