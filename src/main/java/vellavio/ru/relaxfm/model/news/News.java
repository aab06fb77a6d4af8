package vellavio.ru.relaxfm.model.news;

/**
 * One news item. images is false or a list of {path, y}; text is the HTML body the details
 * screen shows.
 */
public class News {
    public String id;
    public String title;
    public String pubDateString;
    public String pubTime;
    public String text;
    /**
     * Gson gives a Boolean for false and otherwise a List of maps.
     */
    public Object images;
}
