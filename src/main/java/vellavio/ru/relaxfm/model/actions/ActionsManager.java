package vellavio.ru.relaxfm.model.actions;

import vellavio.ru.relaxfm.model.ListResult;
import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of GetFromLenta: the lenta items of one tema.
 */
public class ActionsManager extends Reply<ListResult<Action>> {
}
