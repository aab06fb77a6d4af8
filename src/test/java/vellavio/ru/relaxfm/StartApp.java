/*
 * Runs the whole launch path in one test, with native graphics so the main screen draws into a
 * real bitmap. The host API and player are started first. Then the launcher activity is built and
 * the looper clock is moved past the splash wait. MainActivity is built from the intent the splash
 * started. The test waits for the toolbar tabs to be filled and gives background work three
 * seconds. It then prints what the screen shows, lays out and draws the decor view at 1080 by
 * 1920, and writes the result as a PNG.
 */
package vellavio.ru.relaxfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the host does its part, the launcher activity starts from the package's launch
 * intent, the splash's wait runs out, and the main screen is printed and saved as target/main-screen.png.
 * Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startApi();
        Host.startPlayer();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Six seconds of looper time run out the splash wait. Robolectric only records the started
        // intent and does not build the activity, so MainActivity is built from that intent below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // This first draw happens before any data arrives. Its pixels are overwritten by the
        // second draw, which runs after the explicit measure and layout.
        decor.draw(new Canvas(bitmap));
        Host.await(() -> main.tabsInToolbarTitle != null);
        // Network answers arrive on other threads, so real time has to pass. The idle that follows
        // runs the main-thread callbacks they posted.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar title: " + main.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + main.tabsInToolbarTitle);
        System.out.println("Drawer entries: " + main.fragmentsNameInNavigationDrawer);
        View play = main.findViewById(R.id.main_player_image);
        System.out.println("Live-stream page: play button " + (play != null && play.isShown() ? "shown" : "missing")
                + ", now playing: " + text(main, R.id.artistTextView) + " - " + text(main, R.id.trackTextView));
        // Exact measure specs force the decor to the bitmap's 1080 by 1920 size, so the layout
        // fills the picture whatever display size is emulated.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        // mkdirs creates target when it is missing; an existing directory is left as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Returns an empty string when the id is absent or the view is not a TextView, so the print
     * line above cannot throw on a missing view.
     */
    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
