package vellavio.ru.relaxfm.model.concreteNews;

/**
 * One image of a news item.
 */
public class ConcreteNewsImages {
    /**
     * Filled by Gson from "path"; null when the image has none.
     */
    private String path;

    public String getPath() {
        return path;
    }
}
