package vellavio.ru.relaxfm.model.concreteNews;

/**
 * Reply type of a single-news request; the details screen only declares a call of this type.
 */
public class ConcreteNewsManager {
}
