package vellavio.ru.relaxfm.model.searchBroadcast;

/**
 * Reply of searchBroadcastAir. result is false, a message string, or the found period and tracks
 * (read as ResultSearchBroadcast).
 */
public class SearchBroadcastManager {
    private String status;
    private String errorCode;
    private Object result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object getResult() {
        return result;
    }
}
