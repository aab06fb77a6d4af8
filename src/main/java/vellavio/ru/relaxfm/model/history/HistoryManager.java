package vellavio.ru.relaxfm.model.history;

import java.util.ArrayList;

/**
 * Reply of getHistoryBroadcast: the tracks played before now, most recent first.
 */
public class HistoryManager {
    private String status;
    private String errorCode;
    private ArrayList<History> result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ArrayList<History> getResult() {
        return result;
    }
}
