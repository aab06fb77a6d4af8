/*
 * Holds one track's title data; the constructor fills the artist, track title, sample stream URL
 * and an optional cover, and leaves mdbUidTrack, title, titleExecutorFull and iTunes null.
 */
package vellavio.ru.relaxfm.model.title;

public class Short {
    private Object cover;
    private Object iTunes;
    private String mdbUidTrack;
    private String titleExecutor;
    private String title;
    private String titleTrack;
    private String sample;
    private String titleExecutorFull;

    public Short(String titleExecutor, String titleTrack, String imgUrl, String streamUrl) {
        this.titleExecutor = titleExecutor;
        this.titleTrack = titleTrack;
        sample = streamUrl;
        // A null image URL or the literal "NoCover" leaves cover null, so callers of getCover must
        // handle null; any other string is wrapped in a Cover.
        if (imgUrl != null && !"NoCover".equals(imgUrl)) {
            cover = new Cover(imgUrl);
        }
    }

    public String getTitleExecutorFull() {
        return titleExecutorFull;
    }

    public String getMdbUidTrack() {
        return mdbUidTrack;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public Object getiTunes() {
        return iTunes;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    public String getSample() {
        return sample;
    }

    public Object getCover() {
        return cover;
    }
}
