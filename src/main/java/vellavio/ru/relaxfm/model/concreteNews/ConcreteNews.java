package vellavio.ru.relaxfm.model.concreteNews;

/**
 * A news item as the details screen reads it; images is false or a list of image objects.
 */
public class ConcreteNews {
    private String title;
    private String text;
    /**
     * Typed as Object because the key holds false or a list, which Gson reads as a Boolean or a
     * List.
     */
    private Object images;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Object getImages() {
        return images;
    }
}
