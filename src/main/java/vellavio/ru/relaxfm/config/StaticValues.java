package vellavio.ru.relaxfm.config;

import vellavio.ru.relaxfm.Application;

/**
 * Helpers shared by the adapters and fragments.
 */
public class StaticValues {

    /**
     * Turns a value that Gson left untyped (a map, a list) into the given class.
     */
    public static Object getObject(Object raw, Class<?> type) {
        // Round-trips through a JSON tree, so a map or list that Gson read as Object comes back as
        // the typed class.
        return Application.getGsonInstace().fromJson(Application.getGsonInstace().toJsonTree(raw), type);
    }
}
