/*
 * Checks the main screen built from config. It covers the tab strip and pager, which keep each
 * other and the toolbar title in step, the drawer's entries and the sections they open, and the
 * options menu. It also covers the double back press that finishes the screen and stops the player
 * service, and the configuration values loaded at start. Static helpers shared with ContactTest
 * build MainActivity, run the main looper, compare drawables by source resource id, and build the
 * UniversalActivity that a menu or drawer click asked for, since Robolectric only records a
 * started intent rather than launching it.
 */
package vellavio.ru.relaxfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.fragment.AboutCompanyFragment;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.service.PlayerService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final Host host = new Host();
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper's pending tasks; clicks and lifecycle steps post work that later
     * assertions depend on.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric records which resource a drawable was created from, so icons are compared by
     * resource id rather than by pixels.
     */
    static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume until it is visible; idling
        // afterwards runs the work those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Builds the UniversalActivity that the last startActivity asked for, and returns its one page. */
    static Fragment universal(String title) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be built only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UniversalActivity.class.getName(), next.getComponent().getClassName());
        // Building with the recorded intent passes on whatever extras the click put into it.
        UniversalActivity ua = Robolectric.buildActivity(UniversalActivity.class, next).setup().get();
        idle();
        assertEquals(title, ua.getSupportActionBar().getTitle());
        Fragment page = ua.getSupportFragmentManager().getFragments().get(0);
        // isShown requires the page and all its ancestors to be visible and attached.
        assertTrue(page.getView().isShown());
        return page;
    }

    @Test
    public void tabsFollowConfigAndSwitchPages() {
        MainActivity main = main();
        assertEquals("Эфир", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Эфир", "Новости", "Что за песня", "Программы"), main.tabsInToolbarTitle);
        // The strip is the tab host's first child, holding one icon view per configured tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabHost)).getChildAt(0);
        int[] icons = {R.drawable.efir_white, R.drawable.news_white, R.drawable.whatissong_white, R.drawable.programs_white};
        assertEquals(icons.length, strip.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], resId(((ImageView) strip.getChildAt(i)).getDrawable()));
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof WhatIsSongFragment);
        assertTrue(strip.getChildAt(2).isSelected());
        assertEquals("Что за песня", main.getSupportActionBar().getTitle());

        // Moving the pager directly must also update the strip's selection and the title, so the
        // link works in both directions.
        pager.setCurrentItem(3);
        idle();
        assertTrue(strip.getChildAt(3).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
        assertEquals("Программы", main.getSupportActionBar().getTitle());
    }

    @Test
    public void drawerEntriesOpenTheirSections() {
        MainActivity main = main();
        RecyclerView list = (RecyclerView) main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        FastAdapter adapter = (FastAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        // Only PrimaryDrawerItem entries are collected, so other kinds of drawer item are left out
        // of the name and icon lists.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof PrimaryDrawerItem) {
                PrimaryDrawerItem item = (PrimaryDrawerItem) adapter.getItem(i);
                names.add(item.getName().getText().toString());
                icons.add(resId(item.getIcon().getIcon()));
            }
        }
        assertEquals(Arrays.asList("Новинки", "Акции", "Чарт", "Будильник"), names);
        assertEquals(Arrays.asList(R.drawable.novatels_black, R.drawable.action_black,
                R.drawable.ic_queue_music_black_24dp, R.drawable.alarm_black), icons);

        // The drawer is opened before each pick, since clickDrawerRow only finds rows the list has
        // laid out.
        openDrawer(main);
        clickDrawerRow(list, "Чарт");
        assertTrue(universal("Чарт") instanceof ChartFragment);
        openDrawer(main);
        clickDrawerRow(list, "Новинки");
        assertTrue(universal("Новинки") instanceof NoveltiesFragment);
    }

    /** Taps the toolbar's menu button, as a user opens the drawer; the drawer slides only while drawn. */
    private static void openDrawer(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, so the activity must already be set up.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            decor.draw(canvas);
            // Ten frames are drawn before the tap and ten after it; with 50 ms idled per frame,
            // the drawer gets 500 ms of drawn animation after the tap.
            if (i == 10) {
                for (int c = 0; c < main.toolbar.getChildCount(); c++) {
                    // Clicking every ImageButton child reaches the navigation button without
                    // knowing its index.
                    if (main.toolbar.getChildAt(c) instanceof ImageButton) main.toolbar.getChildAt(c).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view).isShown());
    }

    private static void clickDrawerRow(RecyclerView list, String name) {
        // Only attached children are searched, so a row scrolled out of view counts as absent and
        // the helper fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            // contentEquals compares against any CharSequence, including styled text, and the null
            // check skips rows that have no name view.
            if (text != null && name.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    @Test
    public void optionsMenuOpensAbout() {
        MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.about_company));
        Fragment about = universal("О компании");
        assertTrue(about instanceof AboutCompanyFragment);
        String text = ((TextView) about.getView().findViewById(R.id.textAboutCompany)).getText().toString();
        assertTrue(text.contains("крупнейший российский радиохолдинг. Ведет свою историю с 2003 года"));
        assertTrue(text.contains("International Broadcasting Excellence Award"));
    }

    @Test
    public void backTwiceLeavesAndStopsPlayer() {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // after it finishes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // The first back press only shows the exit toast; the second one finishes the activity.
        main.onBackPressed();
        assertEquals("Нажмите кнопку Назад еще раз, чтобы выйти", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, PlayerService is recorded as the next stopped service.
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void configurationIsLoadedFromAssets() throws Exception {
        assertEquals("relaxfm", ConfigClass.AppName);
        // The base URL uses the same port as Host.PORT, so API calls reach the local server.
        assertEquals("http://127.0.0.1:18080", ConfigClass.baseUrl);
        assertEquals(200, ConfigClass.channelId);
        assertEquals("+70000000000", ConfigClass.phoneStudio);
        assertTrue(ConfigClass.isNovelties && !ConfigClass.isNoveltiesInToolbar && ConfigClass.isWhatIsSongInToolbar);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // A non-empty version name is needed because it ends the User-Agent header checked below.
        assertFalse(version.isEmpty());
        java.util.Map<String, String> headers = ((Application) app).getRequestHeader();
        assertEquals("application/json", headers.get("Content-Type"));
        assertEquals("utf-8", headers.get("Accept-Charset"));
        // For example, AppName relaxfm and version v give "AndroidApp_relaxfm_v".
        assertEquals("AndroidApp_relaxfm_" + version, headers.get("User-Agent"));
    }
}
