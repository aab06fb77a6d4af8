package vellavio.ru.relaxfm.model.programms;

import java.util.ArrayList;

/**
 * Reply of GetFromLenta: the lenta items of one tema.
 */
public class ProgrammsManager {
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
        private ArrayList<Programm> list;

        public ArrayList<Programm> getList() {
            return list;
        }
    }
}
