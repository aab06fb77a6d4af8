package vellavio.ru.relaxfm.model.listServers;

import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of getServers: the channel's stream addresses.
 */
public class ServerManager extends Reply<ResultServer[]> {
}
