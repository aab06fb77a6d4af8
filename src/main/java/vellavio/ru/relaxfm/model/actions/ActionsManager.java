package vellavio.ru.relaxfm.model.actions;

import java.util.ArrayList;

/**
 * Reply of GetFromLenta: the lenta items of one tema.
 */
public class ActionsManager {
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
        private ArrayList<Action> list;

        public ArrayList<Action> getList() {
            return list;
        }
    }
}
