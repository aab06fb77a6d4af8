package vellavio.ru.relaxfm.model.novelties;

import com.google.gson.annotations.SerializedName;

import vellavio.ru.relaxfm.model.title.Short;

/**
 * One track of the list; its data is under the JSON key "short", a Java keyword.
 */
public class NoveltiesItem {
    /**
     * Null when the item has no "short" object; the getter passes that on.
     */
    @SerializedName("short")
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }
}
