/*
 * A plain holder filled by Gson reflection with no setters. A value whose key is absent from the
 * JSON stays null, and other numeric keys are dropped.
 */
package vellavio.ru.relaxfm.model.programms;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the numeric JSON keys "1", "2", "3" and "5" to these fields.
 */
public class Stringval {
    @SerializedName("1")
    private String one;
    @SerializedName("2")
    private String two;
    @SerializedName("3")
    private String three;
    @SerializedName("5")
    private String five;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getThree() {
        return three;
    }

    public String getFive() {
        return five;
    }
}
