package vellavio.ru.relaxfm.model.title;

/**
 * Track artwork; filled by Gson from a cover object, or built from one address.
 */
public class Cover {
    private String cover150;

    /**
     * Wraps a single address so that it reads like a cover built by Gson.
     */
    public Cover(String url) {
        cover150 = url;
    }

    public String getCover150() {
        return cover150;
    }
}
