package vellavio.ru.relaxfm.model.history;

import vellavio.ru.relaxfm.model.Reply;

import java.util.ArrayList;

/**
 * Reply of getHistoryBroadcast: the tracks played before now, most recent first.
 */
public class HistoryManager extends Reply<ArrayList<History>> {
}
