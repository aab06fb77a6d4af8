/*
 * Checks that the package's launch intent opens SplashScreen, and that the splash hands off to
 * MainActivity only after one wait that is not broken by a stop. The Robolectric main looper clock
 * is moved by hand, so no real time passes. The controller drives the splash through stop/restart
 * and pause/resume between those clock advances. The application shadow's queue of started
 * activities shows whether MainActivity was launched.
 */
package vellavio.ru.relaxfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launchIntentGoesThroughSplashToMain() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is looked up from the manifest's launch intent rather than named in
        // the code, so the assertion below also proves that SplashScreen is the launch entry.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity splash = controller.get();
        assertEquals(SplashScreen.class, splash.getClass());

        // left before the wait ends, the splash waits again when it comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six more seconds after the stop, with nothing started, show that a stopped splash does
        // not fire its hand-off.
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.restart().resume();
        // covered for a moment without a stop, it still waits once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // getNextStartedActivity takes the intent off the queue, and the earlier check left
        // nothing there, so this is the first activity the splash started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
