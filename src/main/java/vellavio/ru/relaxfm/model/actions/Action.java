package vellavio.ru.relaxfm.model.actions;

import vellavio.ru.relaxfm.model.programms.Programm;

/**
 * One action (promotion) of the lenta; it has the programmes' shape.
 */
public class Action extends Programm {
}
