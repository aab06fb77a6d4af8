package vellavio.ru.relaxfm.model.searchBroadcast;

import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of searchBroadcastAir. result is false, a message string, or the found period and tracks
 * (read as ResultSearchBroadcast).
 */
public class SearchBroadcastManager extends Reply<Object> {
}
