package vellavio.ru.relaxfm.model.news;

/**
 * Reply of listNews. result.list is false past the last page, otherwise a list of news items.
 */
public class NewsManager {
    private String status;
    private String errorCode;
    public Result result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public static class Result {
        /**
         * Typed as Object since both false and an array occur; a Boolean means there are no more
         * pages.
         */
        public Object list;
    }
}
