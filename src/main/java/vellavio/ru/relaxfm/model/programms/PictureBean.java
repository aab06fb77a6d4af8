/*
 * Gson-filled holder for a picture's "ord" and "src" JSON values, read back through getters only.
 */
package vellavio.ru.relaxfm.model.programms;

import com.google.gson.annotations.SerializedName;

public class PictureBean {
    @SerializedName("ord")
    private String ord;
    @SerializedName("src")
    private String src;

    public String getOrd() {
        return ord;
    }

    public String getSrc() {
        return src;
    }
}
