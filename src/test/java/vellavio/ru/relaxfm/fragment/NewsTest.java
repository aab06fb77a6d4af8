/*
 * Robolectric tests of the news tab, a RecyclerView that loads pages and opens
 * NewsDetatilsActivity on tap. The @Before method opens the tab through Screens.tab and waits
 * until the list has a laid-out child, so both tests start from a bound first page. The paging
 * test scrolls to the end twice and checks the item count and the loading bar. It then checks
 * which page URLs getNewsFromCahe finds.
 */
package vellavio.ru.relaxfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static vellavio.ru.relaxfm.fragment.Screens.BASE;
import static vellavio.ru.relaxfm.fragment.Screens.row;
import static vellavio.ru.relaxfm.fragment.Screens.shows;
import static vellavio.ru.relaxfm.fragment.Screens.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.model.cashe.DB;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public final Host host = new Host();
    /**
     * Set in open before each test and read by both tests.
     */
    NewsFragment news;
    RecyclerView list;

    @Before
    public void open() throws Exception {
        news = Screens.tab(R.string.news_tab_name, NewsFragment.class);
        list = (RecyclerView) news.getView().findViewById(R.id.news_listview);
        Host.await(() -> list.getChildCount() > 0);
    }

    @Test
    public void firstPageThenNextPagesUntilListFalseCachedPerUrl() throws Exception {
        View first = row(list, 0);
        assertEquals("Станция запускает ночной эфир «Тихий город»", text(first, R.id.titleNews));
        assertEquals("20.03.2024 09:00", text(first, R.id.dateNews));
        assertEquals(BASE + "/img/news1.png", shows(first.findViewById(R.id.coverNews)));
        // Besides the requested address, waits until the cover holds a drawable, so the Glide load
        // has completed.
        Host.await(() -> ((ImageView) first.findViewById(R.id.coverNews)).getDrawable() != null);
        // The first page holds 7 items, the same number that appears as the second path number in
        // the URL checked below.
        assertEquals(7, list.getAdapter().getItemCount());

        // Scrolling far past the end brings in the next page; the count reaching 10 means that
        // page added 3 items.
        list.scrollBy(0, 100000);
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        View more = news.getView().findViewById(R.id.content_loading_progressBar);
        // The loading bar is still shown once the second page is in; the next scroll ends with it
        // hidden and the count still at 10.
        assertEquals(View.VISIBLE, more.getVisibility());
        list.scrollBy(0, 100000);
        Host.await(() -> more.getVisibility() == View.GONE);
        assertEquals(10, list.getAdapter().getItemCount());

        // The URL has the offset as %d, then 7, then the display width with half of it as height
        // by integer division, so a width of 481 gives height=240.
        int width = news.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        String url = BASE + "/api/news/listNews/%d/7/1?dataFormat=json&width=" + width + "&height=" + width / 2;
        DB db = DB.getInstance(news.getContext());
        // The lookups with 1200000 find the pages requested at offsets 0 and 7, and nothing at
        // offset 10.
        assertNotNull(db.getNewsFromCahe(String.format(url, 0), 1200000));
        assertNotNull(db.getNewsFromCahe(String.format(url, 7), 1200000));
        assertNull(db.getNewsFromCahe(String.format(url, 10), 1200000));
    }

    @Test
    public void tapOpensDetailsWithTitleTextAndImage() throws Exception {
        // row is a Screens helper; it fails with a null holder if position 0 is not laid out,
        // which the @Before wait rules out.
        row(list, 0).performClick();
        NewsDetatilsActivity details = Screens.started(NewsDetatilsActivity.class);
        assertEquals("Станция запускает ночной эфир «Тихий город»", text(details, R.id.titleConcreteNews));
        // The expected body is split over two literals only for line length; trim drops the
        // whitespace the rendered text carries around it.
        assertEquals("С понедельника в эфире станции — новая ночная программа «Тихий город». Спокойная музыка"
                + " и истории слушателей каждую ночь с полуночи до шести утра.", text(details, R.id.textViewConcreteNews).trim());
        assertEquals(BASE + "/img/news1.png", shows(details.findViewById(R.id.imageConcreteNews)));
    }
}
