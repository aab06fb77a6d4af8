package vellavio.ru.relaxfm.model.actions;

import com.google.gson.annotations.SerializedName;

import vellavio.ru.relaxfm.model.programms.Pictures;
import vellavio.ru.relaxfm.model.programms.Textval;

/**
 * One action (promotion) of the lenta; texts and pictures have the programmes' shape.
 */
public class Action {
    private Stringval stringval;
    private Textval textval;
    private Pictures pictures;

    public Stringval getStringval() {
        return stringval;
    }

    public Textval getTextval() {
        return textval;
    }

    public Pictures getPictures() {
        return pictures;
    }

    /**
     * Gson maps the numeric JSON keys "1", "2" and "3" to these fields.
     */
    public static class Stringval {
        @SerializedName("1")
        private String one;
        @SerializedName("2")
        private String two;
        @SerializedName("3")
        private String three;

        public String getOne() {
            return one;
        }

        public String getTwo() {
            return two;
        }

        public String getThree() {
            return three;
        }
    }
}
