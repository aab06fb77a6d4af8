/*
 * Gson-filled holder that maps the numeric JSON keys "1" and "2" to the fields one and two.
 */
package vellavio.ru.relaxfm.model.programms;

import com.google.gson.annotations.SerializedName;

public class Textval {
    @SerializedName("1")
    private String one;
    @SerializedName("2")
    private String two;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }
}
