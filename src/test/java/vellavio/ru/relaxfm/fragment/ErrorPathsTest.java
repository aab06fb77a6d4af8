/*
 * Checks how the list screens behave when the API cannot be reached, answers late, returns empty
 * lists, or is covered by a cache that is still fresh. Each screen is opened through the Screens
 * helpers as a tab or a section, with the Host rule applied around each test. ConfigClass.baseUrl
 * and the http.nonProxyHosts system property steer where the requests go. Results are read from
 * the views: whether the no-internet or no-data layout is shown, and how many rows are listed. The
 * @After method clears the property, so a failing test cannot leave later tests bypassing the
 * proxy.
 */
package vellavio.ru.relaxfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vellavio.ru.relaxfm.fragment.Screens.rows;
import static vellavio.ru.relaxfm.fragment.Screens.shown;
import static vellavio.ru.relaxfm.fragment.Screens.tab;
import static vellavio.ru.relaxfm.fragment.Screens.section;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.cashe.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
    @Rule
    public final Host host = new Host();

    @After
    public void stop() {
        System.clearProperty("http.nonProxyHosts");
    }

    @Test
    public void unknownHostShowsNoInternetAndRetryLoadsAgain() throws Exception {
        // the host is looked up directly, and fails, until the proxy (the stand-in) is allowed for it again
        System.setProperty("http.nonProxyHosts", "*.invalid");
        // The .invalid top-level domain is reserved and never resolves, so a direct lookup fails
        // with an unknown host.
        ConfigClass.baseUrl = "http://nohost.invalid";
        List<Fragment> screens = Arrays.asList(tab(R.string.news_tab_name, NewsFragment.class),
                tab(R.string.programms_tab_name, ProgrammsFragment.class),
                tab(R.string.whatIsSong_tab_name, WhatIsSongFragment.class),
                section(R.string.action_tab_name, ActionFragment.class),
                section(R.string.novelties_tab_name, NoveltiesFragment.class),
                section(R.string.chart_tab_name, ChartFragment.class));
        // All six screens must show the no-internet layout before the property is cleared, which
        // proves their first requests failed.
        for (Fragment screen : screens) {
            Host.await(() -> shown(screen.getView(), R.id.no_interet_layout));
        }
        System.clearProperty("http.nonProxyHosts");
        for (Fragment screen : screens) {
            // A failed load leaves no rows. The retry button must start a new load that fills rows
            // and hides the no-internet layout.
            assertEquals(0, rows(screen.getView()));
            screen.getView().findViewById(R.id.button_no_internet).performClick();
            Host.await(() -> rows(screen.getView()) > 0);
            assertTrue(!shown(screen.getView(), R.id.no_interet_layout));
        }
    }

    @Test
    public void refusedConnectionShowsNoInternet() throws Exception {
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        ConfigClass.baseUrl = "http://127.0.0.1:9";
        for (Fragment screen : Arrays.asList(tab(R.string.news_tab_name, NewsFragment.class),
                section(R.string.action_tab_name, ActionFragment.class),
                section(R.string.novelties_tab_name, NoveltiesFragment.class),
                section(R.string.chart_tab_name, ChartFragment.class))) {
            Host.await(() -> shown(screen.getView(), R.id.no_interet_layout));
        }
    }

    @Test
    public void requestCancelledByAPauseIsSentAgainOnResume() throws Exception {
        // A port apart from Host.PORT, so the silent socket and the server started later do not
        // clash with the API on Host.PORT.
        int port = Host.PORT + 1;
        ConfigClass.baseUrl = "http://127.0.0.1:" + port;
        for (Callable<Fragment> open : Arrays.<Callable<Fragment>>asList(
                () -> tab(R.string.news_tab_name, NewsFragment.class),
                () -> tab(R.string.programms_tab_name, ProgrammsFragment.class),
                () -> section(R.string.action_tab_name, ActionFragment.class),
                () -> section(R.string.novelties_tab_name, NoveltiesFragment.class),
                () -> section(R.string.chart_tab_name, ChartFragment.class))) {
            Fragment screen;
            // the request waits on a port that takes the connection and never answers, until the pause cancels it
            try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
                screen = open.call();
                // The pause cancels the pending request while the silent socket still holds the
                // connection. Only after that is the socket closed and a real server started on
                // the same port.
                Screens.last.pause();
            }
            ApiServer api = ApiServer.start(port);
            try {
                // Resume must send the cancelled request again; the new server answers it, so rows
                // appear.
                Screens.last.resume();
                Host.await(() -> rows(screen.getView()) > 0);
            } finally {
                api.stop();
            }
        }
    }

    @Test
    public void emptyListShowsNoData() throws Exception {
        ConfigClass.AppName = "energy"; // whose temas the stand-in has no items for
        ProgrammsFragment programmes = tab(R.string.programms_tab_name, ProgrammsFragment.class);
        Host.await(() -> shown(programmes.getView(), R.id.no_data_programm));
        ActionFragment actions = section(R.string.action_tab_name, ActionFragment.class);
        Host.await(() -> shown(actions.getView(), R.id.textView_no_action));
        // Both screens show their no-data view and list no rows.
        assertEquals(0, rows(programmes.getView()) + rows(actions.getView()));
    }

    @Test
    public void cachedAnswerYoungerThanItsLimitIsUsedWithoutRequest() throws Exception {
        // The bodies follow the API envelope of status, errorCode and result. Each holds one item,
        // so a cache hit shows exactly one row.
        String ok = "{\"status\":\"1\",\"errorCode\":\"0\",\"result\":";
        String lenta = ok + "{\"list\":[{\"stringval\":{\"1\":\"Из кэша\"},\"textval\":{},\"pictures\":{}}]}}";
        String track = "{\"short\":{\"titleExecutorFull\":\"Из кэша\",\"titleTrack\":\"\",\"sample\":false,\"cover\":false}}";
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The news cache key is the full request URL, with the display width and half of it as
        // height. It must be built exactly as the screen builds it; for example, a width of 480
        // gives height=240.
        String news = Screens.BASE + "/api/news/listNews/0/7/1?dataFormat=json&width=" + width + "&height=" + width / 2;
        DB db = DB.getInstance(RuntimeEnvironment.getApplication());
        db.insertCacheNews(news, ok + "{\"list\":[{\"title\":\"Из кэша\",\"images\":false}]}}");
        // Service keys 1, 2, 5 and 4 match the check calls below for programmes, actions,
        // novelties and chart. The chart body's result is an array rather than a list object.
        db.insertCacheService(1, lenta);
        db.insertCacheService(2, lenta);
        db.insertCacheService(5, ok + "{\"list\":[" + track + "]}}");
        db.insertCacheService(4, ok + "[" + track + "]}");
        // Limits are in milliseconds: 20 minutes for news, and 4, 3, 2 and 12 hours for the
        // others; for example, 4 * 3600000 = 14400000.
        check("cashe_news", news, 20 * 60000L, () -> tab(R.string.news_tab_name, NewsFragment.class));
        check("cashe", "1", 4 * 3600000L, () -> tab(R.string.programms_tab_name, ProgrammsFragment.class));
        check("cashe", "2", 3 * 3600000L, () -> section(R.string.action_tab_name, ActionFragment.class));
        check("cashe", "5", 2 * 3600000L, () -> section(R.string.novelties_tab_name, NoveltiesFragment.class));
        check("cashe", "4", 12 * 3600000L, () -> section(R.string.chart_tab_name, ChartFragment.class));
    }

    /** Just under its limit the one cached item shows; just over it the server's list is fetched. */
    private void check(String table, String key, long limit, Callable<Fragment> open) throws Exception {
        // Moving time_create back by the limit minus one minute leaves the entry just fresh, so
        // its single row shows without a request. Two more minutes put it one minute past the
        // limit, so the screen must load the server's longer list.
        age(table, key, limit - 60000);
        assertEquals(key, 1, rows(open.call().getView()));
        age(table, key, 120000);
        Fragment screen = open.call();
        Host.await(() -> rows(screen.getView()) > 1);
    }

    private static void age(String table, String key, long ms) {
        try (DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication())) {
            // Only the "cashe" table is keyed by service_name; any other table is keyed by
            // url_request. time_create is reduced by ms, so it is taken to be in milliseconds. The
            // helper is closed by the try block.
            helper.getWritableDatabase().execSQL("UPDATE " + table + " SET time_create = time_create - ? WHERE "
                    + (table.equals("cashe") ? "service_name" : "url_request") + " = ?", new Object[]{ms, key});
        }
    }
}
