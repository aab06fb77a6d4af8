/*
 * Robolectric tests for the novelties and chart sections, both RecyclerViews with id chartList
 * opened in UniversalActivity through Screens.section. Each test checks the item count and the
 * first rows' artist, track, number, cover or play button. Some tests then bind an item that
 * Screens.items parsed from JSON into a view holder that already shows a track. The assertions
 * after that check that nothing of the earlier track stays on that holder. One test sets
 * ConfigClass.AppName before opening the chart, and three tests check a getServiceFromCashe lookup
 * after loading.
 */
package vellavio.ru.relaxfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vellavio.ru.relaxfm.fragment.Screens.BASE;
import static vellavio.ru.relaxfm.fragment.Screens.row;
import static vellavio.ru.relaxfm.fragment.Screens.shown;
import static vellavio.ru.relaxfm.fragment.Screens.shows;
import static vellavio.ru.relaxfm.fragment.Screens.text;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.ChartTrackAdapter;
import vellavio.ru.relaxfm.adapters.NoveltiesAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.chart.ChartItem;
import vellavio.ru.relaxfm.model.novelties.NoveltiesItem;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    @Rule
    public final Host host = new Host();

    /**
     * Both screens use the chartList id; Host.await waits until a row is laid out, so row and
     * findViewHolderForAdapterPosition calls after it do not hit an empty list.
     */
    private static RecyclerView list(Fragment screen) throws Exception {
        RecyclerView list = (RecyclerView) screen.getView().findViewById(R.id.chartList);
        Host.await(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void noveltiesShowArtistTrackCoverOrPlaceholderAndPlayWhereSampled() throws Exception {
        RecyclerView list = list(Screens.section(R.string.novelties_tab_name, NoveltiesFragment.class));
        // The novelties list holds 6 items once loaded.
        assertEquals(6, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Dario Venti", text(row, R.id.artist_history));
        assertEquals("Notte Calma", text(row, R.id.track_history));
        assertEquals(BASE + "/img/cover5.png", shows(row.findViewById(R.id.cover_history)));
        assertTrue(shown(row, R.id.playPauseButton_history));
        // Row 2 asks Glide for the placeholder drawable id instead of an address, yet keeps its
        // play button; row 3 shows no play button at all.
        assertEquals(R.drawable.relaxfm_nocover_track, shows(row(list, 2).findViewById(R.id.cover_history)));
        assertTrue(shown(row(list, 2), R.id.playPauseButton_history));
        assertFalse(shown(row(list, 3), R.id.playPauseButton_history));
        // a novelty without its short, bound into a row that showed a track, shows none of it
        new NoveltiesAdapter(Screens.items(NoveltiesItem[].class, "[{}]"), list.getContext(), null)
                .onBindViewHolder((NoveltiesAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0), 0);
        // The bind reuses the views of the first row, so these checks read the same views as
        // above; an empty artist, the placeholder and a hidden button show that nothing of the
        // earlier track was left behind.
        assertEquals("", text(row, R.id.artist_history));
        assertEquals(R.drawable.relaxfm_nocover_track, shows(row.findViewById(R.id.cover_history)));
        assertFalse(shown(row, R.id.playPauseButton_history));
        // The lookup with id 5 and 2 * 3600000L returns non-null after the novelties have loaded.
        assertNotNull(DB.getInstance(RuntimeEnvironment.getApplication()).getServiceFromCashe(5, 2 * 3600000L));
    }

    @Test
    public void chartShowsPopularTracksNumberedFromOne() throws Exception {
        RecyclerView list = list(Screens.section(R.string.chart_tab_name, ChartFragment.class));
        assertEquals(12, list.getAdapter().getItemCount());
        // Numbering starts at 1 for position 0 and goes up by one, so position 1 shows 2.
        assertEquals("1", text(row(list, 0), R.id.numberOfChart));
        assertEquals("Enigma Lake", text(row(list, 0), R.id.artist_history));
        assertEquals("Quiet Shore", text(row(list, 0), R.id.track_history));
        assertEquals("2", text(row(list, 1), R.id.numberOfChart));
        assertEquals("Anna Morel", text(row(list, 1), R.id.artist_history));
        // The chart's lookup uses id 4 and 12 * 3600000L.
        assertNotNull(DB.getInstance(RuntimeEnvironment.getApplication()).getServiceFromCashe(4, 12 * 3600000L));
    }

    @Test
    public void energyChartShowsTheChartTracks() throws Exception {
        // AppName is a static field, set before Screens.section so the value is already in place
        // when the chart fragment is created.
        ConfigClass.AppName = "energy";
        RecyclerView list = list(Screens.section(R.string.chart_tab_name, ChartFragment.class));
        // With AppName set to energy, the chart still shows the same 12 items and the same first
        // row as in the test above.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("1", text(row(list, 0), R.id.numberOfChart));
        assertEquals("Enigma Lake", text(row(list, 0), R.id.artist_history));
        // an entry with no sample, bound into the row of a sampled one, gets no play button
        new ChartTrackAdapter(Screens.items(ChartItem[].class, "[{'short': {'titleExecutor': 'A', 'cover': false}}]"), list.getContext(), null)
                .onBindViewHolder((ChartTrackAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0), 0);
        // The item has a short with only an artist and cover false, the form that
        // PlayerServiceTest also treats as no cover, and no sample, so the row shows A and no play
        // button.
        assertEquals("A", text(row(list, 0), R.id.artist_history));
        assertFalse(shown(row(list, 0), R.id.playPauseButton_history));
    }
}
