/*
 * Runs the app's service interfaces against a local HTTP server that is started before each test
 * and stopped after it. Requests reach that server through JVM-wide proxy properties, which are
 * set in setUp and cleared in tearDown. Each test makes a blocking execute() call and checks the
 * parsed reply: a page of news, a broadcast search that finds tracks, one that finds none, and the
 * channel's stream list.
 */
package apistub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.listServers.ServerManager;
import vellavio.ru.relaxfm.model.news.NewsManager;
import vellavio.ru.relaxfm.model.searchBroadcast.ResultSearchBroadcast;
import vellavio.ru.relaxfm.model.searchBroadcast.SearchBroadcastManager;

/** The API stand-in through the app's own ServiceApi, built by Application/ApiFactory. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private ApiServer server;
    private Application app;
    private Map<String, String> headers;

    @Before
    public void setUp() throws IOException {
        server = ApiServer.start(18080);
        // The proxy properties send this JVM's plain HTTP requests to the local port, whatever
        // host a service was built with. They are cleared after each test so later tests do not
        // use a stopped port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18080");
        app = (Application) RuntimeEnvironment.getApplication();
        headers = app.getRequestHeader();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void readsOnePageOfNews() throws IOException {
        // The cached service returns the raw body as a string, so it is parsed here with the app's
        // shared Gson instance.
        String body = app.getServiceApiCashed().listNews(headers, 0, "1", 1080, 540).execute().body();
        NewsManager news = Application.getGsonInstace().fromJson(body, NewsManager.class);
        assertEquals("1", news.getStatus());
        assertEquals(7, ((List<?>) news.result.list).size());
    }

    @Test
    public void searchesAMomentWithTracksAndOneWithout() throws IOException {
        SearchBroadcastManager found = app.getServiceApi().getsearchBroadcastAir(headers, 3, 15, 2024, 14, 30, "DESC").execute().body();
        // A found moment carries its result as a generic value, which StaticValues.getObject
        // converts to ResultSearchBroadcast before its period and tracks can be read.
        ResultSearchBroadcast result = (ResultSearchBroadcast) StaticValues.getObject(found.getResult(), ResultSearchBroadcast.class);
        assertEquals("13:30", result.getPeriod().getStartTimeString());
        assertEquals("14:24", result.getTracks().get(0).getLastTimeStringTime());

        // The second query asks for a moment with no broadcast: status becomes "0" and the result
        // field holds a String instead of an object, so it must not be converted.
        SearchBroadcastManager none = app.getServiceApi().getsearchBroadcastAir(headers, 3, 15, 2024, 4, 0, "DESC").execute().body();
        assertEquals("0", none.getStatus());
        assertTrue(none.getResult() instanceof String);
    }

    @Test
    public void readsTheChannelsStreamsThroughTheHardCodedHost() throws IOException {
        ServerManager servers = app.getServiceApi101().listServers(headers, ConfigClass.channelId,
                ConfigClass.channleType, ConfigClass.stationFormat, 128).execute().body();
        assertEquals("1", servers.getStatus());
        // The stream URL points at the local port, and its 200 matches ConfigClass.channelId as
        // asserted in MainScreenTest.
        assertEquals("http://127.0.0.1:18080/stream/200/main.mp3", servers.getResult()[0].getUrlStream());
    }
}
