package vellavio.ru.relaxfm.model.programms;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the numeric JSON keys "1" and "2" to these pictures.
 */
public class Pictures {
    /**
     * "1" and "2" cannot be Java names, so they map to one and two. A missing key stays null.
     */
    @SerializedName("1")
    private PictureBean one;
    @SerializedName("2")
    private PictureBean two;

    public PictureBean getOne() {
        return one;
    }

    public PictureBean getTwo() {
        return two;
    }
}
