package vellavio.ru.relaxfm.model.programms;

import vellavio.ru.relaxfm.model.ListResult;
import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of GetFromLenta: the lenta items of one tema.
 */
public class ProgrammsManager extends Reply<ListResult<Programm>> {
}
