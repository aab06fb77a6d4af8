package vellavio.ru.relaxfm.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;

/** Opens the content screens as the app does: tabs of MainActivity, drawer sections in UniversalActivity. */
public class Screens {
    /**
     * Expected image addresses in the tests are built from this base.
     */
    static final String BASE = "http://127.0.0.1:18080";
    /** The activity that tab or section opened last, to pause and resume it. */
    static ActivityController<? extends AppCompatActivity> last;

    /**
     * Each call builds a fresh MainActivity and replaces last.
     */
    static <T extends Fragment> T tab(int name, Class<T> type) {
        last = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = (MainActivity) last.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // swipes on until the toolbar shows the tab's name
        for (int i = 1; i < pager.getAdapter().getCount() && !main.getString(name).equals(main.getSupportActionBar().getTitle()); i++) {
            // Paging starts at 1 because item 0 is already shown after setup. If no title matches,
            // the loop stops on the last page and find still runs.
            pager.setCurrentItem(i, false);
        }
        return find(main, type);
    }

    static <T extends Fragment> T section(int name, Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalActivity.class)
                .putExtra("fragmentTag", RuntimeEnvironment.getApplication().getString(name));
        last = Robolectric.buildActivity(UniversalActivity.class, intent).setup();
        return find(last.get(), type);
    }

    static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        // This returns the first attached fragment of the type. Pages the pager keeps alive beside
        // the current one also count.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // A missing screen fails the test with the type's name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static <T extends Activity> T started(Class<T> type) {
        // This takes the oldest start not yet read and removes it, so each call sees the next
        // started activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The items of the screen's list, 0 while it has no adapter. */
    static int rows(View view) {
        // The result is -1 when no list is in this subtree, unlike 0, which is a list without an
        // adapter. Children are searched depth-first and the first list found wins.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) view).getAdapter();
            return a == null ? 0 : a.getItemCount();
        }
        if (view instanceof ListView) {
            return ((ListView) view).getAdapter() == null ? 0 : ((ListView) view).getAdapter().getCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int n = rows(((ViewGroup) view).getChildAt(i));
            if (n >= 0) return n;
        }
        return -1;
    }

    /** Items as the app's Gson reads them from the API, to bind into a row that showed another item. */
    public static <T> ArrayList<T> items(Class<T[]> type, String json) {
        // The result is copied into an ArrayList because Arrays.asList gives a fixed-size list.
        return new ArrayList<>(Arrays.asList(Application.getGsonInstace().fromJson(json, type)));
    }

    static View row(RecyclerView list, int position) {
        // Only laid-out positions have a holder. For any other position this throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** What Glide was asked to load into the view: an address or a drawable id. */
    static Object shows(View view) throws Exception {
        // Glide keeps its request in the view's tag. Its private "model" field is read by
        // reflection. A view with no tag makes this throw.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
