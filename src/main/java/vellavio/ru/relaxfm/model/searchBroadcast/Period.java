package vellavio.ru.relaxfm.model.searchBroadcast;

/**
 * Start date, start time and end time of a searched period, as display strings.
 */
public class Period {
    /**
     * Kept exactly as the server sends them. Nothing here parses them, so any format passes
     * through.
     */
    private String startDateString;
    private String startTimeString;
    private String endTimeString;

    public String getStartDateString() {
        return startDateString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }
}
