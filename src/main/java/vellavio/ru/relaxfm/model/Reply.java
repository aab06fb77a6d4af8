package vellavio.ru.relaxfm.model;

/**
 * A reply of the station's API: status and errorCode ("1" and "0" on success) and the result.
 */
public class Reply<T> {
    /**
     * Gson sets these fields by name, and each is null when its key is missing.
     */
    private String status;
    private String errorCode;
    private T result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public T getResult() {
        return result;
    }
}
