/*
 * Robolectric tests of PlayerService as driven from the app's screens: the main play button,
 * caching of stream addresses, the no-connection state, the now-playing and history block, samples
 * in novelties and chart, the mini players on detail screens and the sleep timer. The service
 * controller comes from the Host rule. setUp registers one more client whose Messenger appends
 * each incoming message code to heard, so tests can assert which codes the service sent. Steps
 * drain the main looper with idle or wait with Host.await before checking views. Image checks use
 * shows, which reads the model of the Glide request tagged on a view: a drawable id or an address.
 */
package vellavio.ru.relaxfm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.adapters.HistoryAdapter;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.fragment.Screens;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.cashe.DBHelper;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.model.news.News;
import vellavio.ru.relaxfm.model.title.Short;
import vellavio.ru.relaxfm.viewelement.SleepTimerDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * Built from Host.PORT so the expected addresses match the port the stub serves on.
     */
    private static final String BASE = "http://127.0.0.1:" + Host.PORT;
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * Message codes received by the extra client, in arrival order; tests clear it before a step
     * when only the codes that step sends should count.
     */
    private final List<Integer> heard = new ArrayList<>();
    @Rule
    public final Host host = new Host();
    /**
     * The rule's service controller; it is destroyed after each test.
     */
    private ServiceController<PlayerService> player;

    @Before
    public void setUp() throws Exception {
        // JUnit runs the rule around @Before, so the rule's player is read here.
        player = host.player;
        // One more registered client that notes the codes the service sends.
        Message hello = Message.obtain(null, 1);
        // The handler runs on the main looper, so codes reach heard only when the looper is idled
        // or a Host.await waits for them.
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> heard.add(m.what)));
        // Binding with a null intent returns the service's binder; message 1, carrying replyTo,
        // adds the client.
        new Messenger(player.get().onBind(null)).send(hello);
    }

    @After
    public void tearDown() {
        // Destroys the service after every test so the next test starts from a new controller.
        player.destroy();
    }

    @Test
    public void playButtonPlaysTheStreamFromGetServersAndCachesIt() throws Exception {
        MainActivity main = main();
        // Robolectric only records the service start that MainActivity asked for; the recorded
        // intent is delivered to the controller by hand.
        player.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
        idle();
        // Starting the service alone sends no code 21.
        assertFalse(heard.contains(21));
        ImageView play = (ImageView) main.findViewById(R.id.main_player_image);
        View progress = main.findViewById(R.id.progressbarMainStream);
        assertEquals(R.drawable.relaxfm_main_player_play, shows(play));

        play.performClick();
        // The progress bar shows at once after the click, before the service replies.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Code 3 ends the wait; by then the progress bar is hidden and the button shows pause.
        Host.await(() -> heard.contains(3));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.relaxfm_main_player_pause, shows(play));
        // Both addresses are read back from the cache in cursor order, main before reserve.
        assertEquals(Arrays.asList(BASE + "/stream/200/main.mp3", BASE + "/stream/200/reserve.mp3"), cachedUrls());

        // A second click on the same button puts the play icon back.
        play.performClick();
        idle();
        assertEquals(R.drawable.relaxfm_main_player_play, shows(play));
    }

    @Test
    public void freshCacheOfThisChannelIsUsedAndAFailingAddressGivesWayToTheNext() throws Exception {
        // The first cached address points at a path that is expected to fail, so playback has to
        // go on to the reserve address.
        List<String> cached = Arrays.asList(BASE + "/none.mp3", BASE + "/stream/200/reserve.mp3");
        // Station 200 matches the stream paths, so this fresh entry belongs to the channel being
        // played.
        DB.getInstance(app).addStreamURLtoCashe("200", "channel", cached.toArray(new String[0]), "mp3");
        MainActivity main = main();
        main.findViewById(R.id.main_player_image).performClick();
        Host.await(() -> main.findViewById(R.id.progressbarMainStream).getVisibility() == View.GONE);
        assertTrue(heard.contains(3));
        // The cache still holds exactly the two seeded addresses, so the cache was used and
        // nothing new replaced it.
        assertEquals(cached, cachedUrls());
    }

    @Test
    public void staleOrForeignCacheIsAskedForAgain() throws Exception {
        // An entry for station 201, another channel than the one being played.
        DB.getInstance(app).addStreamURLtoCashe("201", "channel", new String[]{BASE + "/stream/201/main.mp3"}, "mp3");
        // A row for station 200 whose last_update lies 2 * 3600000 ms, two hours, in the past.
        ContentValues stale = new ContentValues();
        stale.put("idStation", "200");
        stale.put("StreamURL", BASE + "/none.mp3");
        stale.put("last_update", System.currentTimeMillis() - 2 * 3600000);
        // Inserted straight through DBHelper into StreamUrlTable so that last_update can be set by
        // hand.
        new DBHelper(app).getWritableDatabase().insert("StreamUrlTable", null, stale);
        main().findViewById(R.id.main_player_image).performClick();
        Host.await(() -> heard.contains(3));
        // The first cached address is now the main stream of station 200, not the seeded
        // /none.mp3.
        assertEquals(BASE + "/stream/200/main.mp3", cachedUrls().get(0));
    }

    @Test
    public void withoutConnectionThePageShowsNoInternet() throws Exception {
        MainActivity main = main();
        // Waits for code 13 before cutting the network, so only the play click meets the missing
        // connection.
        Host.await(() -> heard.contains(13));
        disconnect();
        main.findViewById(R.id.main_player_image).performClick();
        idle();
        // With no network the click leads to code 7, the no-internet view, a hidden progress bar
        // and the play icon.
        assertTrue(heard.contains(7));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_efir).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressbarMainStream).getVisibility());
        assertEquals(R.drawable.relaxfm_main_player_play, shows(main.findViewById(R.id.main_player_image)));
    }

    @Test
    public void pageShowsNowPlayingAndHistoryWhoseSamplesPlay() throws Exception {
        MainActivity main = main();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.historyListView);
        // Waits until the history adapter is set and the artist text is filled, so both blocks
        // have loaded.
        Host.await(() -> list.getAdapter() != null && !text(main, R.id.artistTextView).isEmpty());
        Map<String, String> headers = app.getRequestHeader();
        // The expected values are fetched from the same API with the app's own headers, so the
        // checks follow whatever the stub returns.
        Short now = app.getServiceApi().getTrackInfo(headers).execute().body().getResult().getShorting();
        List<History> history = app.getServiceApi().getHistoryBroadcast(headers).execute().body().getResult();
        assertEquals(now.getTitleExecutor(), text(main, R.id.artistTextView));
        assertEquals(now.getTitleTrack(), text(main, R.id.trackTextView));
        // The cover is either Boolean.FALSE, which maps to the placeholder drawable, or a map
        // whose cover150 entry is the address to request.
        Object cover = Boolean.FALSE.equals(now.getCover()) ? R.drawable.relaxfm_nocover_track : ((Map<?, ?>) now.getCover()).get("cover150");
        assertEquals(cover, shows(main.findViewById(R.id.coverImageView)));
        assertEquals(10, list.getAdapter().getItemCount());
        // The first row's time is entry 0's was_time.
        assertEquals(history.get(0).getWas_time().getTime(), text(row(list, 0), R.id.time_history));

        // Finds the first row whose play button is shown, since only some history entries have
        // one.
        int i = 0;
        while (button(list, i).getVisibility() != View.VISIBLE) i++;
        // Cleared so that code 14 can only come from this click.
        heard.clear();
        button(list, i).performClick();
        idle();
        assertTrue(heard.contains(14));
        // historyId holds the position whose sample is playing; it goes back to -1 when that
        // sample stops.
        assertEquals(i, PlayerService.historyId);
        // Even positions use dark icons and odd ones light, so i = 1 expects
        // relaxfm_history_light_pause.
        assertEquals(i % 2 == 0 ? R.drawable.relaxfm_history_dark_pause : R.drawable.relaxfm_history_light_pause, shows(button(list, i)));
        button(list, i).performClick();
        idle();
        assertEquals(-1, PlayerService.historyId);
        assertEquals(i % 2 == 0 ? R.drawable.relaxfm_history_dark_play : R.drawable.relaxfm_history_light_play, shows(button(list, i)));

        // an entry with its own artist but no short, bound into a row that showed a cover, shows no cover
        HistoryAdapter adapter = new HistoryAdapter(Screens.items(History[].class,
                "[{'titleExecutor': 'A', 'was_time': {'time': '09:00'}, 'short': {'sample': 's.mp3', 'cover': {'cover150': 'c.png'}}},"
                        + " {'titleExecutor': 'B', 'was_time': {'time': '10:00'}}]"), main, null);
        // A new holder created with the list as its parent is bound twice: first entry 0, which
        // has a cover, then entry 1, which has none.
        HistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("c.png", shows(holder.itemView.findViewById(R.id.cover_history)));
        adapter.onBindViewHolder(holder, 1);
        // Rebinding entry 1 replaces the earlier cover request with the placeholder id.
        assertEquals(R.drawable.relaxfm_nocover_track, shows(holder.itemView.findViewById(R.id.cover_history)));
    }

    @Test
    public void noveltySampleStopsTheStreamAndStopsOnItsButtonOrLeaving() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_player_image).performClick();
        Host.await(() -> heard.contains(3));
        // The controller is kept so that the section can be paused at the end.
        ActivityController<UniversalActivity> screen = section(R.string.novelties_tab_name);
        NoveltiesFragment novelties = find(screen.get(), NoveltiesFragment.class);
        RecyclerView list = (RecyclerView) novelties.getView().findViewById(R.id.chartList);
        Host.await(() -> list.getAdapter() != null);
        heard.clear();
        button(list, 0).performClick();
        idle();
        // Starting a sample while the stream plays yields both 6 and 17, and the main button falls
        // back to play.
        assertTrue(heard.containsAll(Arrays.asList(6, 17)));
        assertEquals(R.drawable.relaxfm_main_player_play, shows(main.findViewById(R.id.main_player_image)));
        // anotherId is the adapter position of the playing sample, here 0.
        assertEquals(0, PlayerService.anotherId);
        assertEquals(R.drawable.relaxfm_history_dark_pause, shows(button(list, 0)));

        // A second click on the same button sends 18, clears isAnotherPlay and restores the play
        // icon.
        button(list, 0).performClick();
        idle();
        assertTrue(heard.contains(18));
        assertFalse(novelties.isAnotherPlay);
        assertEquals(R.drawable.relaxfm_history_dark_play, shows(button(list, 0)));

        // Starts the sample again; heard is cleared afterwards so that only the codes sent on
        // pause count.
        button(list, 0).performClick();
        idle();
        heard.clear();
        // Leaving the section by pausing it sends 18 and resets anotherId to -1.
        screen.pause();
        idle();
        assertTrue(heard.contains(18));
        assertEquals(-1, PlayerService.anotherId);
    }

    @Test
    public void aChartSampleThatEndsSends19() throws Exception {
        ChartFragment chart = find(section(R.string.chart_tab_name).get(), ChartFragment.class);
        RecyclerView list = (RecyclerView) chart.getView().findViewById(R.id.chartList);
        Host.await(() -> list.getAdapter() != null);
        // Starts the first chart sample; isAnotherPlay is true right after the looper is idled.
        button(list, 0).performClick();
        idle();
        assertTrue(chart.isAnotherPlay);
        // Code 19 arrives when the sample ends on its own, after which isAnotherPlay is false and
        // anotherId is -1.
        Host.await(() -> heard.contains(19));
        assertFalse(chart.isAnotherPlay);
        assertEquals(-1, PlayerService.anotherId);
    }

    @Test
    public void miniPlayersPlayPauseAndShowTrackAndNoConnection() throws Exception {
        // The news is built by hand and put into the intent as JSON through a plain Gson, with
        // images set to false.
        News news = new News();
        news.title = "T";
        news.text = "<p>x</p>";
        news.images = false;
        Intent intent = new Intent(app, NewsDetatilsActivity.class)
                .putExtra("Concrete_news_content", new Gson().toJson(news)).putExtra("News_id", "1");
        ActivityController<NewsDetatilsActivity> newsScreen = Robolectric.buildActivity(NewsDetatilsActivity.class, intent).setup();
        NewsDetatilsActivity details = newsScreen.get();
        idle();
        ImageView button = (ImageView) details.findViewById(R.id.playPauseButton);
        assertEquals(R.drawable.ic_play_circle_outline, shows(button));
        // Waits until the mini player shows an artist before pressing play.
        Host.await(() -> !text(details, R.id.artist).isEmpty());
        button.performClick();
        // The button hides while the stream starts and comes back with the pause icon once code 3
        // arrives.
        assertEquals(View.GONE, button.getVisibility());
        Host.await(() -> heard.contains(3));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(R.drawable.ic_pause_circle_outline, shows(button));

        intent = new Intent(app, ProgrammsDetailsActivity.class).putExtra("Cover", BASE + "/img/prog1.png")
                .putExtra("title", "P").putExtra("time", "6:30").putExtra("text", "<p>y</p>").putExtra("type", "programms");
        // The artist is read before the news screen is paused, to compare it with the next
        // screen's mini player.
        String artist = text(details, R.id.artist);
        newsScreen.pause().stop(); // the next screen covers it
        ProgrammsDetailsActivity programm = Robolectric.buildActivity(ProgrammsDetailsActivity.class, intent).setup().get();
        idle();
        ImageView programmButton = (ImageView) programm.findViewById(R.id.playPauseButton);
        // The stream started on the news screen is still playing, so the programme screen opens
        // with the pause icon.
        assertEquals(R.drawable.ic_pause_circle_outline, shows(programmButton));
        assertEquals(artist, text(programm, R.id.artist));
        programmButton.performClick();
        idle();
        // One click pauses, and the icon turns back to play.
        assertEquals(R.drawable.ic_play_circle_outline, shows(programmButton));

        disconnect();
        programmButton.performClick();
        idle();
        // hasText walks the whole decor view, so the noInternet string is found in any view of the
        // window.
        assertTrue(hasText(programm.getWindow().getDecorView(), app.getString(R.string.noInternet)));
        // The button stays visible after the failed attempt.
        assertEquals(View.VISIBLE, programmButton.getVisibility());
    }

    @Test
    public void sleepTimerCountsDownStopsPlaybackAndCancels() throws Exception {
        // The controller is kept so the page can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = screen.get();
        main.findViewById(R.id.main_player_image).performClick();
        Host.await(() -> heard.contains(3));
        SleepTimerDialog dialog = openTimer(main);
        // hour_down from the starting value shows 02 and hour_up from 02 shows 00, so hours wrap
        // within 00 to 02.
        click(dialog, R.id.hour_down);
        assertEquals("02", text(dialog, R.id.hour_text_view));
        click(dialog, R.id.hour_up);
        assertEquals("00", text(dialog, R.id.hour_text_view));
        // Six minute_up clicks land on 00 and minute_down from 00 gives 55, so minutes wrap at 60
        // in steps of 5; two more ups give 05.
        for (int i = 0; i < 6; i++) click(dialog, R.id.minute_up);
        assertEquals("00", text(dialog, R.id.minute_text_view));
        click(dialog, R.id.minute_down);
        assertEquals("55", text(dialog, R.id.minute_text_view));
        click(dialog, R.id.minute_up);
        click(dialog, R.id.minute_up);
        click(dialog, R.id.alarm_save);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sleeptimerLayout).getVisibility());
        // The bar shows minutes and seconds, so five minutes read as 05:00.
        assertEquals("05:00", text(main, R.id.sleep_timer_time_textView));
        heard.clear();
        // Opening the timer menu while a timer runs cancels it: code 28 is sent, no 6 follows, and
        // the bar hides.
        shadowOf(main).clickMenuItem(R.id.sleep_timer);
        // Five simulated seconds are enough for the cancel to be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(heard.contains(28));
        assertFalse(heard.contains(6));
        assertEquals(View.GONE, main.findViewById(R.id.sleeptimerLayout).getVisibility());

        dialog = openTimer(main);
        // Five minute_down clicks leave five minutes, as the 04:00 after one simulated minute
        // shows.
        for (int i = 0; i < 5; i++) click(dialog, R.id.minute_down);
        click(dialog, R.id.alarm_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("04:00", text(main, R.id.sleep_timer_time_textView));
        // the timer runs out while the page is away; coming back shows no stale bar
        screen.pause();
        heard.clear();
        // The remaining four minutes pass while the page is paused; codes 6 and 28 arrive, but the
        // bar keeps its last state until the page resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(heard.containsAll(Arrays.asList(6, 28)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sleeptimerLayout).getVisibility());
        // On resume the bar hides and the main button shows play, since the stream was stopped.
        screen.resume();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.sleeptimerLayout).getVisibility());
        assertEquals(R.drawable.relaxfm_main_player_play, shows(main.findViewById(R.id.main_player_image)));
    }

    /**
     * Clicking the sleep_timer menu item shows the dialog, and getLatestDialog returns it.
     */
    private SleepTimerDialog openTimer(Activity main) {
        shadowOf(main).clickMenuItem(R.id.sleep_timer);
        return (SleepTimerDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private ActivityController<UniversalActivity> section(int name) {
        Intent intent = new Intent(app, UniversalActivity.class).putExtra("fragmentTag", app.getString(name));
        ActivityController<UniversalActivity> screen = Robolectric.buildActivity(UniversalActivity.class, intent).setup();
        idle();
        return screen;
    }

    /**
     * Same lookup as Screens.find, which is package-private and so cannot be reached from this
     * package.
     */
    private static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Marks both mobile and Wi-Fi as disconnected and clears the active network, so every
     * connectivity check made through the manager sees no connection.
     */
    private void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Collects column 2 of every cached row in cursor order and closes the cursor before
     * returning.
     */
    private List<String> cachedUrls() {
        List<String> urls = new ArrayList<>();
        Cursor cursor = DB.getInstance(app).getURLFromCashe();
        while (cursor.moveToNext()) urls.add(cursor.getString(2));
        cursor.close();
        return urls;
    }

    /**
     * Runs every task queued on the main looper, including Messenger replies and posted view
     * updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers must have waited for the rows first.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View button(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.playPauseButton_history);
    }

    /**
     * Accepts an Activity, a Dialog or a View as the root and reads the text of the TextView with
     * that id.
     */
    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof android.app.Dialog ? ((android.app.Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search; contentEquals compares the String with the TextView's CharSequence
     * without converting it.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The image the app last asked Glide to show in the view: a drawable id or an address. */
    private static Object shows(View view) throws Exception {
        // The tag must be the request Glide stored there; reflection reads its private model
        // field, which is the drawable id or address that was asked for.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
