/*
 * Shows a list of station promotions, taken from a local cache when a recent copy exists and
 * otherwise fetched from the network. onActivityCreated asks DB for the JSON stored under service
 * id 2; a hit goes straight to buildContent, a miss calls sendRequest. sendRequest enqueues a
 * Retrofit call whose body is parsed into ActionsManager, written back to the cache when it holds
 * a successful non-empty list, and passed to buildContent. The call is kept in a field so onPause
 * can cancel it and onResume can resend it, and an IOException shows a retry layout that calls
 * sendRequest again.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.ActionsAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.actions.Action;
import vellavio.ru.relaxfm.model.actions.ActionsManager;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionFragment extends Fragment {

    ListView listView;
    ServiceApi service;
    Application application;
    ArrayList<Action> list;
    Context context;
    ProgressBar progressBar;
    LinearLayout noInternetLayout;
    TextView no_programms;
    /**
     * Latest request; kept so onPause can cancel it and onResume can tell whether it was cancelled
     * mid-load.
     */
    Call<String> call;

    public static ActionFragment getInstance() {

        ActionFragment fragment = new ActionFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void sendRequest() {

        progressBar.setVisibility(View.VISIBLE);
        application = (Application) getActivity().getApplication();
        service = application.getServiceApiCashed();

        // Requested image width is the screen width in pixels and height 0.42 of it; on a
        // 1080-pixel display that is 1080 by 453, since 1080 * 0.42 = 453.6 is truncated by the
        // int cast.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.42);

        // AppName must match one of these seven names, otherwise call keeps its previous value,
        // which is null before the first request. Most stations use the path "actions"; energy,
        // avtoradio and detifm use their own segments.
        if (ConfigClass.AppName.equals("relaxfm")) {
            call = service.getListActions(application.getRequestHeader(), "actions", width, height);
        }
        if (ConfigClass.AppName.equals("comedy")) {
            call = service.getListActions(application.getRequestHeader(), "actions", width, height);
        }

        if (ConfigClass.AppName.equals("humor")) {
            call = service.getListActions(application.getRequestHeader(), "actions", width, height);
        }

        if (ConfigClass.AppName.equals("energy")) {
            call = service.getListActions(application.getRequestHeader(), "mobileactions", width, height);
        }

        if (ConfigClass.AppName.equals("romantika")) {
            call = service.getListActions(application.getRequestHeader(), "actions", width, height);
        }

        if (ConfigClass.AppName.equals("avtoradio")) {
            call = service.getListActions(application.getRequestHeader(), "win", width, height);
        }

        if (ConfigClass.AppName.equals("detifm")) {
            call = service.getListActions(application.getRequestHeader(), "actionmobile", width, height);
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden before parsing so the spinner goes away whether parsing succeeds or not;
                // onResume relies on its visibility to tell a finished load from an interrupted
                // one.
                progressBar.setVisibility(View.GONE);
                ActionsManager am;
                // body() is null for a non-2xx response; Gson returns null for null input, so
                // am.getStatus() throws and the catch below shows the empty-state text.
                String responce = response.body();

                try {
                    am = Application.getGsonInstace().fromJson(responce, ActionsManager.class);
                    // Only a response with status "1", error code "0" and at least one item is
                    // cached, under the same id 2 that onActivityCreated reads; failed or empty
                    // responses still reach buildContent but are not stored.
                    if (am.getStatus().equals("1") && am.getErrorCode().equals("0") && am.getResult().getList().size() != 0) {
                        DB.getInstance(context).insertCacheService(2, responce);
                    }
                } catch (Exception e) {
                    no_programms.setVisibility(View.VISIBLE);
                    return;
                }
                // buildContent repeats the status checks, so a response that parsed but reports an
                // error ends in the empty-state text.
                buildContent(am);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call cancelled in onPause keeps the spinner; onResume sends it again.
                if (call.isCanceled()) {
                    return;
                }
                try {
                    // Rethrown only to branch on the exception type; a connection failure
                    // (unknown host, timeout, refused) is treated as having no connection.
                    throw t;
                } catch (IOException e) {
                    noInternet(noInternetLayout);
                } catch (Throwable e1) {
                    // other failures are ignored
                }
            }
        });
    }

    /**
     * Both codes are parsed with Integer.parseInt, so they must be numeric strings. The adapter is
     * attached only for status 1, error code 0 and a non-empty list; every other case shows the
     * no-actions text.
     */
    private void buildContent(ActionsManager actManag) {

        int status = Integer.parseInt(actManag.getStatus());
        int errorCode = Integer.parseInt(actManag.getErrorCode());

        if (status == 1 && errorCode == 0) {
            list = actManag.getResult().getList();

            if (list.size() == 0) {

                no_programms.setVisibility(View.VISIBLE);

            } else {
                no_programms.setVisibility(View.GONE);
                ActionsAdapter adapter = new ActionsAdapter(context, list);
                listView.setAdapter(adapter);
            }

        } else {
            no_programms.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The second argument is three hours in milliseconds (3 * 60 * 60 * 1000 = 10,800,000); a
        // null result sends a network request instead.
        String responce = DB.getInstance(context).getServiceFromCashe(2, 3*60*60*1000L);

        if (responce != null) {
            // Cached text was stored only after passing the success checks in onResponse, so it is
            // parsed here without a try block.
            ActionsManager actManag = Application.getGsonInstace().fromJson(responce, ActionsManager.class);
            buildContent(actManag);
        } else {
            sendRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // call is null until sendRequest has run, for example when the content came from the
        // cache.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A request cancelled in onPause while it was loading is sent again.
        if (call != null && call.isCanceled() && progressBar.getVisibility() == View.VISIBLE) {
            sendRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter when the view is destroyed drops the list view's reference to the
        // adapter and its list while the fragment instance lives on.
        listView.setAdapter(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.tab_actions, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.actions_listview);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.start_loading_progressBar);
        no_programms = (TextView) fragmentView.findViewById(R.id.textView_no_action);
        noInternetLayout = (LinearLayout) fragmentView.findViewById(R.id.no_interet_layout);

        // 105 dp is converted to pixels by the display density, e.g. 105 * 3.0 = 315 px on a
        // density-3 screen, leaving room at the top when the flag is set.
        if (ConfigClass.isActionInToolbar) {
            RelativeLayout rootLayout = (RelativeLayout) fragmentView.findViewById(R.id.root_layout_action);
            float density = context.getResources().getDisplayMetrics().density;
            int height = (int) (105 * density);
            rootLayout.setPadding(0,height, 0,0);
        }

        return fragmentView;
    }

    /**
     * Shows the retry layout and hides both the spinner and the empty text; the button hides the
     * layout and sends a fresh request, which shows the spinner again.
     */
    private void noInternet(final LinearLayout noInternetLayout) {
        noInternetLayout.setVisibility(View.VISIBLE);
        no_programms.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        Button btn = (Button) noInternetLayout.findViewById(R.id.button_no_internet);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
                sendRequest();
            }
        });
    }
}
