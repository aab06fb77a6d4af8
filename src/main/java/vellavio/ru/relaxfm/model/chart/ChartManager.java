package vellavio.ru.relaxfm.model.chart;

import vellavio.ru.relaxfm.model.ListResult;
import vellavio.ru.relaxfm.model.Reply;

/**
 * Reply of getChartTracks.
 */
public class ChartManager extends Reply<ListResult<ChartItem>> {
}
