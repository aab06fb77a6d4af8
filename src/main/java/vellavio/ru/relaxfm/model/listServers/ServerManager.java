package vellavio.ru.relaxfm.model.listServers;

/**
 * Reply of getServers: the channel's stream addresses.
 */
public class ServerManager {
    private String status;
    private String errorCode;
    private ResultServer[] result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ResultServer[] getResult() {
        return result;
    }
}
