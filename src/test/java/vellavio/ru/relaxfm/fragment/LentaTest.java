/*
 * Robolectric tests for two list screens: the programmes tab of MainActivity and the actions
 * section of UniversalActivity. Each test opens its screen through Screens and waits in firstRow
 * until the list has laid out a row. It then checks the first row's texts, the Glide request on
 * its cover and a getServiceFromCashe lookup. Next it clicks the cover and checks the
 * ProgrammsDetailsActivity that Screens.started builds from the intent Robolectric recorded. The
 * programmes test also rebinds that same row with a hand-made item.
 */
package vellavio.ru.relaxfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static vellavio.ru.relaxfm.fragment.Screens.BASE;
import static vellavio.ru.relaxfm.fragment.Screens.shows;
import static vellavio.ru.relaxfm.fragment.Screens.text;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.adapters.ProgrammsAdapter;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.programms.Programm;

@RunWith(RobolectricTestRunner.class)
public class LentaTest {
    /**
     * JUnit applies only public rule fields; every test here runs inside this Host rule.
     */
    @Rule
    public final Host host = new Host();

    /**
     * Rows appear only after the data arrives and the adapter binds it, so Host.await waits for a
     * first child before returning it. Reading getChildAt(0) without the wait could give null.
     */
    private static View firstRow(android.support.v4.app.Fragment screen, int list) throws Exception {
        ListView view = (ListView) screen.getView().findViewById(list);
        Host.await(() -> view.getChildCount() > 0);
        return view.getChildAt(0);
    }

    @Test
    public void programmesShowRowsCachedAndCoverOpensDetails() throws Exception {
        // Screens.tab swipes the pager until the toolbar title equals the programms_tab_name
        // string, then finds the ProgrammsFragment among the activity's fragments.
        View row = firstRow(Screens.tab(R.string.programms_tab_name, ProgrammsFragment.class), R.id.programms_listview);
        assertEquals("Утро на радио", text(row, R.id.textViewOne));
        assertEquals("Ведущая: Мария Светлова", text(row, R.id.textViewTwo));
        assertEquals("Будни, 6:30–10:00", text(row, R.id.textViewThree));
        // shows reads the model of the Glide request kept as the cover's tag, so this compares the
        // requested address, not a decoded image.
        assertEquals(BASE + "/img/prog1.png", shows(row.findViewById(R.id.coverProgramm)));
        // The lookup with id 1 and 4 * 3600000L returns non-null once the screen has loaded its
        // rows.
        assertNotNull(DB.getInstance(RuntimeEnvironment.getApplication()).getServiceFromCashe(1, 4 * 3600000L));

        // Screens.started takes the next started intent that Robolectric recorded, so no other
        // activity may be started between this click and the next line.
        row.findViewById(R.id.coverProgramm).performClick();
        ProgrammsDetailsActivity details = Screens.started(ProgrammsDetailsActivity.class);
        assertEquals("Утро на радио", text(details, R.id.titleProgramm));
        assertEquals("Будни, 6:30–10:00", text(details, R.id.dateProgramm));
        // trim drops the whitespace around the body text that the detail screen renders.
        assertEquals("Спокойное утро: музыка, погода и добрые новости.", text(details, R.id.main_text).trim());
        assertEquals(BASE + "/img/prog1.png", shows(details.findViewById(R.id.coverDetailProgramm)));

        // a programme without a cover, bound into that row, leaves no load of the earlier cover on it
        new ProgrammsAdapter(row.getContext(), Screens.items(Programm[].class, "[{'stringval': {'1': 'T'}, 'textval': {}, 'pictures': {}}]")).getView(0, row, null);
        // Gson's lenient reading of a String accepts the single-quoted JSON; stringval key '1' is
        // what lands in textViewOne, as the first assertion shows.
        assertEquals("T", text(row, R.id.textViewOne));
        // The call passed the shown row as convertView with a null parent, so the same cover view
        // is reused; a null tag means no Glide request for the earlier image is still attached to
        // it.
        assertNull(row.findViewById(R.id.coverProgramm).getTag());
    }

    @Test
    public void actionsShowRowsCachedAndCoverOpensDetails() throws Exception {
        // Screens.section starts UniversalActivity with the action_tab_name string as the
        // fragmentTag extra and finds the ActionFragment it shows.
        View row = firstRow(Screens.section(R.string.action_tab_name, ActionFragment.class), R.id.actions_listview);
        assertEquals("Билеты на концерт", text(row, R.id.titleAction));
        assertEquals("до 31 марта", text(row, R.id.dateAction));
        assertEquals(BASE + "/img/action1.png", shows(row.findViewById(R.id.coverAction)));
        // Same non-null lookup as for programmes, here with id 2 and 3 * 3600000L.
        assertNotNull(DB.getInstance(RuntimeEnvironment.getApplication()).getServiceFromCashe(2, 3 * 3600000L));

        row.findViewById(R.id.coverAction).performClick();
        ProgrammsDetailsActivity details = Screens.started(ProgrammsDetailsActivity.class);
        // Actions open the same details activity as programmes, so the test checks the type extra
        // that the click put on the intent.
        assertEquals("action", details.getIntent().getStringExtra("type"));
        assertEquals("Билеты на концерт", text(details, R.id.titleProgramm));
        assertEquals("Дозвонитесь в эфир и выиграйте два билета на концерт.", text(details, R.id.main_text).trim());
        assertEquals(BASE + "/img/action1.png", shows(details.findViewById(R.id.coverDetailProgramm)));
    }
}
