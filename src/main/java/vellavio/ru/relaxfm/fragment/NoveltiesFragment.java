/*
 * Shows a list of music novelties, read from DB cache slot 5 or fetched through Retrofit.
 * buildContent builds it into a NoveltiesAdapter only when the status is "1", the error code is
 * "0" and the list is not empty. The fragment also binds to PlayerService and exchanges Messenger
 * messages with it. It registers with code 1 on connect and unregisters with code 2 before
 * unbinding in onDestroyView. IncomingMessageHandler turns service codes 6, 17, 18 and 19 into
 * isAnotherPlay updates and list refreshes. onPause sends code 20 while isAnotherPlay is set and
 * cancels the pending request, which onResume sends again if its spinner is still showing.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.NoveltiesAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.novelties.NoveltiesManager;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.PlayerService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class NoveltiesFragment extends Fragment implements ServiceConnection {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView textViewNoData;
    LinearLayout noInternetLayout;
    NoveltiesAdapter novelsAdapter;
    Context context;
    /**
     * Set by service message 17 and cleared by 6, 18 and 19; while it is true, onPause sends code
     * 20 to the service.
     */
    public boolean isAnotherPlay = false;
    public int nowPlayingId = -1;
    /**
     * Put in replyTo of every outgoing message, so the service's answers reach
     * IncomingMessageHandler on the looper of the thread that created the fragment.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * Set right after bindService without checking its result, and cleared only in
     * doUnbindService.
     */
    boolean mIsBound;
    /**
     * The fragment itself is the connection, and bind and unbind must receive this same object.
     */
    private ServiceConnection mConnection = this;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; while it is null,
     * outgoing messages are dropped.
     */
    private Messenger mServiceMessenger = null;
    RelativeLayout root_layout;
    Application application;

    Call<String> call;



    public static NoveltiesFragment getInstanse() {
        NoveltiesFragment fragment = new NoveltiesFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // With flags 0 the binding does not create the service, so a connection forms only while
        // PlayerService is running.
        doBindService();

        // Uses the same slot 5 that sendRequest fills; null means no recent enough entry, so the
        // network is asked.
        String result = DB.getInstance(context).getServiceFromCashe(5, 7200000);
        try {
            if (result != null) {

                NoveltiesManager novels = Application.getGsonInstace().fromJson(result, NoveltiesManager.class);

                buildContent(novels);

            } else {
                sendRequest();
            }


        } catch (Exception e) {
            // A cached entry that fails to parse or lacks its status fields shows the no-data text
            // without trying the network.
            textViewNoData.setVisibility(View.VISIBLE);

        }


    }

    public void sendRequest() {


        // Stays visible until a response or a non-cancel failure arrives, which is what onResume
        // checks to find an interrupted request.
        progressBar.setVisibility(View.VISIBLE);


        application = (Application) getActivity().getApplication();
        ServiceApi serviceApi = application.getServiceApiCashed();


        call = serviceApi.getMusicNovelties(application.getRequestHeader());

        call.enqueue(new retrofit2.Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> Response) {


                progressBar.setVisibility(View.GONE);
                if (Response.isSuccessful()) {
                    String responce = Response.body();


                    NoveltiesManager novels;
                    try {
                        novels = Application.getGsonInstace().fromJson(responce, NoveltiesManager.class);

                        // Only a valid, non-empty response is cached in slot 5; a missing list
                        // throws and is handled like a parse failure.
                        if (novels.getStatus().equals("1") && novels.getErrorCode().equals("0") && novels.getResult().getList().size() != 0) {

                            DB.getInstance(context).insertCacheService(5, responce);
                        }
                    } catch (Exception e) {
                        textViewNoData.setVisibility(View.VISIBLE);

                        return;
                    }


                    // Runs only after a successful parse; buildContent itself chooses between the
                    // list and the no-data text.
                    buildContent(novels);

                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call cancelled in onPause keeps the spinner; onResume sends it again.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                try {
                    throw t;
                } catch (IOException inte) {
                    // Connection-level failures show the retry layout; other throwables change
                    // nothing beyond hiding the spinner.
                    noInternet(noInternetLayout);
                } catch (Throwable general) {
                    //General errors
                }


            }
        });


    }

    private void buildContent(NoveltiesManager novels) {

        // parseInt throws on a non-numeric status or error code; when called from
        // onActivityCreated, the catch there handles it.
        int status = Integer.parseInt(novels.getStatus());
        int errorcode = Integer.parseInt(novels.getErrorCode());
        if (status == 1 && errorcode == 0 && novels.getResult().getList().size() != 0) {

            textViewNoData.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);

            // A new adapter replaces any earlier one each time content is built.
            novelsAdapter = new NoveltiesAdapter(novels.getResult().getList(), context, this);

            recyclerView.setAdapter(novelsAdapter);
        } else {
            textViewNoData.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_chart, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.chartList);


        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);

        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_interet_layout);
        textViewNoData = (TextView) view.findViewById(R.id.textView_no_data);
        progressBar = ((ProgressBar) view.findViewById(R.id.start_loading_progressBar));

        if (ConfigClass.isNoveltiesInToolbar) {
            RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            // Converts 105 density-independent pixels to pixels, so at density 2.0 the top padding
            // is 210 px.
            int padding = (int) (105 * context.getResources().getDisplayMetrics().density);
            rootLayout.setPadding(0, padding, 0, 0);
        }

        return view;

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // From here on sendMessageToService can deliver, until onServiceDisconnected clears the
        // messenger.
        mServiceMessenger = new Messenger(service);

        try {
            // register this client with the player service
            Message msg = Message.obtain(null, 1);
            // Without replyTo the service would have no channel to answer this fragment.
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            // In this case the service has crashed before we could even do anything with it
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceMessenger = null;
    }

    private void doBindService() {
        getActivity().bindService(new Intent(getActivity(), PlayerService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mServiceMessenger != null) {
                try {
                    // Sent only when connected, before unbinding, while the messenger is still
                    // usable.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            try {
                getActivity().unbindService(mConnection);
                mIsBound = false;
            } catch (Exception e) {

                // The flag is cleared even when unbinding throws, so a later call does not try to
                // unbind again.
                mIsBound = false;
            }
        }
    }

    public void sendMessageToService(int what, int intvaluetosend, Bundle bundle) {
        // Without an active binding and a connected messenger, the message is silently dropped.
        if (mIsBound && mServiceMessenger != null) {
            try {
                // arg1 carries intvaluetosend and arg2 is always 0; a non-null bundle travels as
                // the message data.
                Message msg = Message.obtain(null, what, intvaluetosend, 0);
                if (bundle != null)
                    msg.setData(bundle);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                // There is not much we can do here
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAnotherPlay) {

            // Sent before the pending request is cancelled, and only while isAnotherPlay is set.
            sendMessageToService(20, 0, null);
        }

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
        // Unbinding here rather than in onPause keeps the service connection while the fragment is
        // paused.
        doUnbindService();
        recyclerView.setAdapter(null);
    }

    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // message codes sent back by the player service
            switch (msg.what) {

                // Each case does nothing, not even a flag change, until an adapter exists;
                // otherwise it redraws every row.
                case 6:
                    if (novelsAdapter != null) {
                        isAnotherPlay = false;
                        novelsAdapter.notifyDataSetChanged();
                    }

                    break;

                case 17:

                    if (novelsAdapter != null) {
                        isAnotherPlay = true;
                        novelsAdapter.notifyDataSetChanged();
                    }

                    break;

                case 18:

                    // Code 18 refreshes and clears the flag only when isAnotherPlay was already
                    // set.
                    if (novelsAdapter != null && isAnotherPlay) {
                        novelsAdapter.notifyDataSetChanged();
                        isAnotherPlay = false;

                    }
                    break;

                case 19:

                    if (novelsAdapter != null) {
                        novelsAdapter.notifyDataSetChanged();
                        isAnotherPlay = false;

                    }
                // Case 19 falls through to here, which only breaks.
                default:
                    break;
            }
        }
    }

    private void noInternet(LinearLayout noInternetLayout) {
        noInternetLayout.setVisibility(View.VISIBLE);

        Button btn = (Button) noInternetLayout.findViewById(R.id.button_no_internet);
        // Each call replaces the button's listener, so repeated failures leave a single listener
        // that hides the layout and sends the request again.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetLayout.setVisibility(View.GONE);
                sendRequest();
            }
        });


    }

}
