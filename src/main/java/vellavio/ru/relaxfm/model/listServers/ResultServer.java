package vellavio.ru.relaxfm.model.listServers;

/**
 * One stream server of a channel.
 */
public class ResultServer {
    /**
     * PlayerService keeps these in the order received and tries them one after another.
     */
    private String urlStream;

    public String getUrlStream() {
        return urlStream;
    }
}
