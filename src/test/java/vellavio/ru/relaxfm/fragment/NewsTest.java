package vellavio.ru.relaxfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.R;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void firstPageThenNextPages() throws Exception {
        server = Host.startApi();
        Host.startPlayer();
        NewsFragment news = Screens.tab(R.string.news_tab_name, NewsFragment.class);
        RecyclerView list = (RecyclerView) news.getView().findViewById(R.id.news_listview);
        Host.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        View row = list.getChildAt(0);
        System.out.println(Screens.text(row, R.id.titleNews) + " / " + Screens.text(row, R.id.dateNews));
        Host.await(() -> ((android.widget.ImageView) row.findViewById(R.id.coverNews)).getDrawable() != null);
        System.out.println(((android.widget.ImageView) row.findViewById(R.id.coverNews)).getDrawable());
        System.out.println(news.getActivity().getWindowManager().getDefaultDisplay().getWidth());
    }
}
