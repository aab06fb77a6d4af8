package vellavio.ru.relaxfm.model;

import java.util.ArrayList;

/**
 * A result that carries its items in "list".
 */
public class ListResult<T> {
    /**
     * Filled by Gson from the key "list"; null when that key is absent.
     */
    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }
}
