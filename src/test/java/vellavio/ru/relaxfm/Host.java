package vellavio.ru.relaxfm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import vellavio.ru.relaxfm.service.PlayerService;

/**
 * The host's part, for the tests and the start: the API stand-in on the port of assets/config.json,
 * the hard-coded stream host sent to it through the JVM's proxy settings, and the real PlayerService
 * created with its binder registered for binding. As a rule, it does both before each test and stops the
 * stand-in after it.
 */
public class Host extends ExternalResource {
    public static final int PORT = 18080;

    public ServiceController<PlayerService> player;
    private ApiServer api;

    @Override
    protected void before() throws IOException {
        api = startApi();
        player = startPlayer();
    }

    @Override
    protected void after() {
        api.stop();
    }

    public static ApiServer startApi() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        return ApiServer.start(PORT);
    }

    public static ServiceController<PlayerService> startPlayer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class).create();
        Intent intent = new Intent(app, PlayerService.class);
        // Without this, bindService to PlayerService gets no binder; with it, clients receive this
        // exact instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), player.get().onBind(intent));
        return player;
    }

    /** Runs the main looper until the condition holds, giving real I/O time to finish. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. Each round sleeps 20 ms for background I/O, then drains the main
        // looper so callbacks they posted run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
