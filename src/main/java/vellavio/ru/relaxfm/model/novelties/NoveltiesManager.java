package vellavio.ru.relaxfm.model.novelties;

import vellavio.ru.relaxfm.model.ListResult;
import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of getNoveltyTracks.
 */
public class NoveltiesManager extends Reply<ListResult<NoveltiesItem>> {
}
