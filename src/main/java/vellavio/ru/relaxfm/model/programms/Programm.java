package vellavio.ru.relaxfm.model.programms;

/**
 * One programme of the lenta: its string values, texts and pictures, keyed by number in the JSON.
 */
public class Programm {
    /**
     * Each of these is null when the lenta item lacks that object.
     */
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
}
