/*
 * Shows a paged news list in a RecyclerView. The first page, at offset 0, is read from a DB cache
 * keyed by the request URL, or else fetched through Retrofit. A response with status "1", error
 * code "0" and a list that is not false is cached, and buildContent turns the page into a new
 * adapter. Scrolling down to the last row requests the next page, using the current item count as
 * the offset. That page goes through the same cache-then-network path, and buildContentAfterScroll
 * appends it to the list. The shared call field holds the latest request: onPause cancels it, and
 * onResume sends the first page again if its spinner is still showing.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.NewsListAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.SimpleDividerItemDecoration;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.news.News;
import vellavio.ru.relaxfm.model.news.NewsManager;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends Fragment {

    ContentLoadingProgressBar content_loading_progressBar;
    LinearLayout noInternetLayout;
    RecyclerView listView;
    TextView noNewsTextView;
    NewsListAdapter adapter;
    LinearLayoutManager mLayoutManager;
    Context context;
    View footer;

    /**
     * Written only by the scroll listener; pastVisiblesItems is the adapter position of the first
     * visible row.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Set when a next-page request starts and cleared on a cache hit, on any response, or on a
     * failure while a context exists; while it is set, scroll events start no request.
     */
    boolean isLoading = false;
    Application application;
    /**
     * Holds the most recently parsed page; buildContent gives it to a new adapter, while after
     * scrolling it is replaced by the new page before that page is appended.
     */
    ArrayList<News> arrayList;
    ProgressBar progressbar;

    /**
     * A scroll request overwrites this field, so onPause cancels only whichever request was
     * started last.
     */
    Call<String> call;

    public static NewsFragment getInstance() {
        return new NewsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView.setAdapter(null);
    }

    private void buildContent(NewsManager newsManager) {

        try {

            // The code treats result.list as either a list or Boolean false, and only a non-false
            // value is shown; a null list throws here, the catch swallows it, and the views stay
            // as they were.
            if ((newsManager.result.list.equals(false)) == false) {
                noNewsTextView.setVisibility(View.GONE);
                Gson gson = Application.getGsonInstace();
                List<News> result = new ArrayList<News>();
                // Gson reads each element as a generic value; writing it back to JSON and reading
                // it as News gives one typed item per element, in the same order.
                for (Object temp : (ArrayList<Object>) newsManager.result.list) {
                    String tempstring = gson.toJson(temp);
                    News object1 = gson.fromJson(tempstring, News.class);
                    result.add(object1);
                }
                arrayList = (ArrayList<News>) result;
                // A fresh adapter replaces any earlier one, so a retry or a cached reload restarts
                // the list from this page.
                adapter = new NewsListAdapter(context, arrayList);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                footer = inflater.inflate(R.layout.footer, null, false);
                content_loading_progressBar.setVisibility(View.VISIBLE);


                listView.setAdapter(adapter);
            } else {
                content_loading_progressBar.setVisibility(View.GONE);

                noNewsTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    private void buildContentAfterScroll(NewsManager newsManager) {

        try {
            // Both fields must be numeric strings, since parseInt throws otherwise and the catch
            // swallows it; any status other than 1 with error code 0 appends nothing.
            int status = Integer.parseInt(newsManager.getStatus());
            int errorcode = Integer.parseInt(newsManager.getErrorCode());
            if (status == 1 && errorcode == 0) {
                if (!(newsManager.result.list.equals(false))) {

                    Gson gson = new Gson();
                    List<News> result = new ArrayList<>();
                    for (Object temp : (ArrayList<Object>) newsManager.result.list) {
                        String tempstring = gson.toJson(temp);
                        News object1 = gson.fromJson(tempstring, News.class);
                        result.add(object1);
                    }
                    arrayList = (ArrayList<News>) result;


                    // Appends after the rows already shown, so the adapter must already exist from
                    // buildContent.
                    adapter.addItems(arrayList);


                }  else {
                    // A false list after scrolling is treated as the end of the feed, so the
                    // end-of-list indicators are hidden.
                    footer.setVisibility(View.GONE);
                    content_loading_progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    public void sendRequest( ) {
        // getActivity() must be non-null, so this works only while the fragment is attached.
        application = (Application) getActivity().getApplication();
        final ServiceApi serviceApi = application.getServiceApiCashed();
        // The first page always starts at offset 0; later pages use the item count as the offset.
        int news_count = 0;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        // The height is half the screen width, so a display 1080 pixels wide requests 1080 by 540.
        int height = (int)(width*0.5);

        call =  serviceApi.listNews(application.getRequestHeader(),news_count,getRubrics(),width,height);

        // The cache is keyed by the full request URL, so a different offset, rubric list or size
        // gives a separate entry; null sends the request to the network.
        String result = DB.getInstance(context).getNewsFromCahe(call.request().url().toString(),1200000);

        if (result != null) {
            NewsManager newsManagercashe = Application.getGsonInstace().fromJson(result, NewsManager.class);
            buildContent(newsManagercashe);
        } else {

            progressbar.setVisibility(View.VISIBLE);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> Response) {

                    // Hidden for every response; an unsuccessful one changes no other view.
                    progressbar.setVisibility(View.GONE);

                    if (Response.isSuccessful()) {
                        String responce = Response.body();
                        NewsManager nm;

                        try {
                            nm = Application.getGsonInstace().fromJson(responce, NewsManager.class);

                            // Only a response with status "1", error code "0" and a non-false list
                            // is cached. buildContent still runs for any parsed response and shows
                            // the no-news text for a false list. The context check skips caching
                            // after detach.
                            if (nm.getStatus().equals("1") && nm.getErrorCode().equals("0") && !(nm.result.list.equals(false))) {
                                if (context != null)
                                    DB.getInstance(context).insertCacheNews(call.request().url().toString(), responce);
                            }

                            buildContent(nm);
                        } catch (Exception e) {
                            // Reached when the body does not parse or lacks its status, error code
                            // or result fields.
                            noNewsTextView.setVisibility(View.VISIBLE);

                            content_loading_progressBar.setVisibility(View.GONE);
                        }

                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A call cancelled in onPause keeps the spinner; onResume sends it again.
                    if (call.isCanceled()) {
                        return;
                    }
                    progressbar.setVisibility(View.GONE);
                    try {
                        // The failure is rethrown so it can be sorted by type. A connection
                        // failure (unknown host, timeout, reset) is shown as "no internet".
                        throw t;
                    } catch (IOException inte) {
                        noInternet(noInternetLayout);
                    } catch (Throwable general) {
                        //General errors
                    }

                }
            });


        } }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // A cache hit builds the list here, synchronously, before the layout manager below is set.
        sendRequest( );





        mLayoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(mLayoutManager);

        listView.addItemDecoration(new SimpleDividerItemDecoration(context));

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolling can trigger paging; a dy of zero or less is ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // Fires once the last row is in view: with 10 items, first visible
                        // position 6 and 4 rows on screen, 6 + 4 >= 10 starts loading.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            isLoading = true;

                            final ServiceApi serviceApi = application.getServiceApiCashed();

                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            int width = display.getWidth(); // deprecated
                            int height = (int)(width*0.5);

                            // The current item count is the offset, so the next page starts right
                            // after the rows already shown.
                            call =  serviceApi.listNews(application.getRequestHeader(),totalItemCount,getRubrics(),width,height);
                            String result = DB.getInstance(context).getNewsFromCahe(call.request().url().toString(),1200000);
                            NewsManager nm;

                            if (result != null) {

                                // Cleared before parsing so that a corrupt cache entry, which
                                // returns early below, does not block further paging.
                                isLoading = false;

                                try {
                                    nm = Application.getGsonInstace().fromJson(result, NewsManager.class);
                                } catch (Exception e) {
                                    if (context != null)
                                        Toast.makeText(context, "Ошибка при получении данных", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                buildContentAfterScroll(nm);

                            } else {
                                call.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, retrofit2.Response<String> Response) {

                                        try {
                                            String responce = Response.body();
                                            // Cleared for any response. An unsuccessful one has a
                                            // null body, which Gson parses to null, so the status
                                            // check throws and the catch runs.
                                            isLoading = false;


                                            NewsManager newsManager = Application.getGsonInstace().fromJson(responce, NewsManager.class);
                                            if (newsManager.getStatus().equals("1") && newsManager.getErrorCode().equals("0") && !(newsManager.result.list.equals(false))) {

                                                // The same caching rule as the first page, keyed by
                                                // this page's URL.
                                                DB.getInstance(context).insertCacheNews(call.request().url().toString(), responce);
                                            }


                                            buildContentAfterScroll(newsManager);

                                        } catch (Exception e) {
                                            // The flag is reset and the toast shown only while the
                                            // fragment still has a context.
                                            if (getContext() != null)
                                            {isLoading = false;
                                            Toast.makeText(getContext(), "Не удалось получить данные", Toast.LENGTH_SHORT).show(); }
                                        }


                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {

                                        // A cancellation from onPause also lands here, which
                                        // resets the flag and shows the toast; onResume sends only
                                        // the first page again.
                                        if (getContext() != null)
                                        {
                                            isLoading = false;
                                            Toast.makeText(getContext(), "Не удалось получить данные", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                });
                            }


                        }
                    }


                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (call != null) {
            // Retrofit reports a cancelled call through onFailure, where isCanceled() is true.
            call.cancel();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page, cancelled in onPause while it was loading, is requested again.
        if (call != null && call.isCanceled() && progressbar.getVisibility() == View.VISIBLE) {
            sendRequest();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_news, container, false);

        listView = (RecyclerView) view.findViewById(R.id.news_listview);
        progressbar = (ProgressBar) view.findViewById(R.id.start_loading_progressBar);
        noNewsTextView = (TextView) view.findViewById(R.id.textView_no_news);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_interet_layout);
        content_loading_progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.content_loading_progressBar);

        if (ConfigClass.isNewsInToolbar) {
            RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout_news);
            // Converts 105 density-independent pixels to pixels, so at density 2.0 the top padding
            // is 210 px.
            int padding = (int) (105 * context.getResources().getDisplayMetrics().density);
            rootLayout.setPadding(0, padding, 0, 0);
        }

        return view;
    }

    private void noInternet(LinearLayout noInternetLayout) {
        noInternetLayout.setVisibility(View.VISIBLE);
        // Each call replaces the button's click listener, so repeated failures leave a single
        // listener that hides the layout and starts a new first-page request.
        noNewsTextView.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
        Button btn = (Button) noInternetLayout.findViewById(R.id.button_no_internet);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetLayout.setVisibility(View.GONE);
                sendRequest( );
            }
        });
    }



    public String getRubrics()
    {


        // Returns a comma-separated rubric id list chosen by ConfigClass.AppName. Only two names
        // get two ids each, and every other value, including unmatched names, gets "1".
        return ConfigClass.AppName.equals("avtoradio") ?
                "1,2" :
                ConfigClass.AppName.equals("relaxfm") ?
                        "1" : ConfigClass.AppName.equals("humor") ?
                        "1" : ConfigClass.AppName.equals("comedy") ?
                        "1" : ConfigClass.AppName.equals("energy") ?
                        "1" : ConfigClass.AppName.equals("romantika") ?
                        "6,7" : "1";

    }
}
