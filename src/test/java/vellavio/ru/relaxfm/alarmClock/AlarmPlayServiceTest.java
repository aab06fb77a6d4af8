/*
 * Tests which source AlarmPlayService plays when it starts, against a local ApiServer and the
 * stream-URL cache in the database. A stream played on the music audio stream means a network
 * address was used. The alarm audio stream means the service fell back to the alarm sound. Each
 * test waits until the private player field, read by reflection, holds a ready player. The @After
 * method destroys the service and stops the server, so each test assigns both.
 */
package vellavio.ru.relaxfm.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import apistub.ApiServer;
import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.AlarmPlayService;

@RunWith(RobolectricTestRunner.class)
public class AlarmPlayServiceTest {
    /**
     * Both addresses point at the local server; the tests expect STREAM to play and MISSING to
     * fail.
     */
    static final String STREAM = "http://127.0.0.1:18080/stream/200/main.mp3";
    static final String MISSING = "http://127.0.0.1:18080/missing.mp3";
    ApiServer server;
    AlarmPlayService service;

    @After
    public void stop() {
        service.onDestroy();
        server.stop();
    }

    void cache(String channel, String... urls) {
        // Tests pass "200" for a cache the service keeps, and "201" or null for a cache it
        // replaces by asking the server.
        DB.getInstance(RuntimeEnvironment.getApplication()).addStreamURLtoCashe(channel, "channel", urls, "mp3");
    }

    String firstCached() {
        Cursor cursor = DB.getInstance(RuntimeEnvironment.getApplication()).getURLFromCashe();
        cursor.moveToFirst();
        // Only the first cached row is read; that is enough to see whether the server's answer
        // replaced the cache.
        String url = cursor.getString(cursor.getColumnIndex("StreamURL"));
        cursor.close();
        return url;
    }

    /** The service's player; its field has no public surface. */
    SimpleExoPlayer player() throws Exception {
        Field field = AlarmPlayService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(service);
    }

    /** Starts the service and waits until its player is ready. */
    SimpleExoPlayer ringing() throws Exception {
        service = Robolectric.buildService(AlarmPlayService.class).create().get();
        // Polls because the player is set up after background work. player() is read again on each
        // check because the field is filled later.
        Host.await(() -> player() != null && player().getPlaybackState() == ExoPlayer.STATE_READY);
        return player();
    }

    @Test
    public void freshCacheIsPlayedAndAnErrorTriesTheNextAddress() throws Exception {
        server = Host.startApi();
        cache("200", MISSING, STREAM);
        assertEquals(AudioManager.STREAM_MUSIC, ringing().getAudioStreamType());
        // The cache still starts with MISSING, so the service moved on to the next cached address
        // without fetching again.
        assertEquals(MISSING, firstCached());
    }

    @Test
    public void cacheOfAnotherChannelAsksGetServers() throws Exception {
        server = Host.startApi();
        cache("201", MISSING);
        assertEquals(AudioManager.STREAM_MUSIC, ringing().getAudioStreamType());
        // The cache now starts with STREAM, the address the server returned.
        assertEquals(STREAM, firstCached());
    }

    @Test
    public void unreadableCacheAsksGetServers() throws Exception {
        server = Host.startApi();
        cache(null, MISSING);
        assertEquals(AudioManager.STREAM_MUSIC, ringing().getAudioStreamType());
    }

    @Test
    public void destroyedBeforeTheAnswerPlaysNothing() throws Exception {
        server = Host.startApi();
        service = Robolectric.buildService(AlarmPlayService.class).create().get();
        service.onDestroy();
        // The sleep gives the request time to answer, and the idle runs its callback. The player
        // must still be absent because the service was already destroyed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player());
    }

    @Test
    public void afterTheLastAddressFailsTheAlarmSoundLoops() throws Exception {
        server = Host.startApi();
        cache("200", MISSING);
        SimpleExoPlayer player = ringing();
        // The only address fails, so the alarm sound plays. It is still READY after more time, so
        // it loops rather than ending.
        assertEquals(AudioManager.STREAM_ALARM, player.getAudioStreamType());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
    }

    @Test
    public void failedRequestPlaysTheAlarmSound() throws Exception {
        server = Host.startApi();
        // Stopping the server straight away makes the service's request fail.
        server.stop();
        assertEquals(AudioManager.STREAM_ALARM, ringing().getAudioStreamType());
    }

    @Test
    public void errorAnswerPlaysTheAlarmSound() throws Exception {
        server = Host.startApi();
        // The test expects channel id 999 to get an error answer from the server.
        ConfigClass.channelId = 999;
        assertEquals(AudioManager.STREAM_ALARM, ringing().getAudioStreamType());
    }
}
