package vellavio.ru.relaxfm.model.chart;

import java.util.ArrayList;

/**
 * Reply of getChartTracks.
 */
public class ChartManager {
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
        private ArrayList<ChartItem> list;

        public ArrayList<ChartItem> getList() {
            return list;
        }
    }
}
