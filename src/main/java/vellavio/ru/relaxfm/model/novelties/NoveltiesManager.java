package vellavio.ru.relaxfm.model.novelties;

import java.util.ArrayList;

/**
 * Reply of getNoveltyTracks.
 */
public class NoveltiesManager {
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
        private ArrayList<NoveltiesItem> list;

        public ArrayList<NoveltiesItem> getList() {
            return list;
        }
    }
}
