package vellavio.ru.relaxfm.model.title;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getTitleBroadcast: the track on air now.
 */
public class TrackManager {
    private String status;
    private String errorCode;
    private Result result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Result getResult() {
        return result;
    }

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
