/*
 * Shows a track list, built either from chart data or from popular-track data depending on
 * ConfigClass.AppName, and keeps its rows in step with the player service. onAttach stores the
 * context, onCreateView finds the views, and onActivityCreated binds to PlayerService and then
 * loads the data. Data comes from a cache entry in slot 4, or else from a Retrofit request. The
 * JSON is parsed into a manager object, and one of the two buildContent overloads turns it into an
 * adapter. Messages from the service arrive at IncomingMessageHandler, which refreshes whichever
 * adapter exists and updates isAnotherPlay, the flag onPause reads.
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
import vellavio.ru.relaxfm.adapters.ChartTrackAdapter;
import vellavio.ru.relaxfm.adapters.PopularTrackAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.chart.ChartItem;
import vellavio.ru.relaxfm.model.chart.ChartManager;
import vellavio.ru.relaxfm.model.popularTrack.PopularTrackManager;
import vellavio.ru.relaxfm.model.popularTrack.ResultPopular;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.PlayerService;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartFragment extends Fragment implements ServiceConnection {

    /**
     * Made visible whenever parsing fails or the answer has a bad status, error code or empty
     * list; hidden again only by a successful buildContent.
     */
    TextView textViewNoData;
    /**
     * Returns a new fragment with no arguments each time.
     */
    public static ChartFragment getInstanse() {
        return new ChartFragment();
    }

    /**
     * Set to true by service message 17 and cleared by messages 6, 18 and 19; while true, onPause
     * sends message 20 to the service.
     */
    public boolean isAnotherPlay=false;

    LinearLayout noInternetLayout;

    RelativeLayout root_layout;

    ProgressBar progressBar;

    Application application;
    RecyclerView recyclerView;
    /**
     * The latest request, kept so that onPause can cancel it and onResume can see whether it was
     * cancelled.
     */
    Call<String> call;
    Context context;
    ArrayList<ChartItem> chartItems;

    ArrayList<ResultPopular> resultPopular;

    PopularTrackAdapter popularTrackAdapter;

    ChartTrackAdapter chartTrackAdapter;

    public int nowPlayingId=-1;
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens before the data loads, so service messages can refresh an adapter as
        // soon as one is set; the connection is made in onServiceConnected.
        doBindService();

        // cached response, valid for 12 hours
        String response= DB.getInstance(context).getServiceFromCashe(4,43200000L);
        // Any exception while parsing the cached text or building the list shows the no-data text,
        // and no network request is made in that case.
        try {

            if(response!=null){

                // The same AppName check picks the format here, in sendRequest and in onResponse,
                // so cache slot 4 always holds whichever format this build requests.
                if(ConfigClass.AppName.equals("energy")) {

                    buildContent(application.getGsonInstace().fromJson(response,ChartManager.class));

                } else{

                    PopularTrackManager ptm = application.getGsonInstace().fromJson(response, PopularTrackManager.class);
                    buildContent(ptm);
                }
            } else {

                // A null result from the cache means there is no stored entry within the age
                // limit, so the list is fetched from the network.
                sendRequest();
            }
        } catch (Exception e){
            textViewNoData.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the progress bar and keeps it visible until a response, or a failure other than
     * cancellation, arrives; onResume relies on that visibility to spot an interrupted load.
     */
    public void sendRequest(){

        progressBar.setVisibility(View.VISIBLE);
        application=(Application) getActivity().getApplication();
        ServiceApi service=application.getServiceApiCashed();
        
        if(ConfigClass.AppName.equals("energy")) {
        	call =service.getChartTracks(application.getRequestHeader());
        
        } else {
        
        	// The popular-track request passes the request header and two fixed integer arguments.
        	call =service.getPopularTracks(application.getRequestHeader(),402,20);
        }
        				
        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, which is why they can touch views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                // On a non-success HTTP status only the progress bar is hidden; the current list
                // and messages stay as they are.
                if(response.isSuccessful()){

                    String responce=response.body();

                    if(ConfigClass.AppName.equals("energy")) {

                        ChartManager cm;
                        try {

                            cm = application.getGsonInstace().fromJson(responce,ChartManager.class);

                            // Only an answer with status "1", error code "0" and a non-empty list
                            // is cached; other answers still reach buildContent, which shows the
                            // no-data text for them.
                            if(cm.getStatus().equals("1") && cm.getErrorCode().equals("0") && cm.getResult().getList().size()!=0){
                                //write to sqllite
                                DB.getInstance(context).insertCacheService(4,responce);

                            }

                        } catch (Exception e) {

                            // A parse failure or a missing field lands here; returning skips
                            // buildContent, which would otherwise receive an unusable manager.
                            textViewNoData.setVisibility(View.VISIBLE);
                            return;

                        }

                        buildContent(cm);

                    } else {

                        PopularTrackManager ptm;
                        try {

                            ptm = application.getGsonInstace().fromJson(responce, PopularTrackManager.class);

                            // Same caching rule as the chart branch, applied to the popular-track
                            // list.
                            if(ptm.getStatus().equals("1") && ptm.getErrorCode().equals("0") && ptm.getResultPopular().size()!=0){
                                //write to sqllite
                                DB.getInstance(context).insertCacheService(4,responce);
                            }
                        } catch (Exception e) {

                            textViewNoData.setVisibility(View.VISIBLE);
                            return;

                        }
                        buildContent(ptm);
                    }

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call cancelled in onPause keeps the progress bar; onResume sends it again.
                if (call.isCanceled()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                try {
                    // Rethrowing lets the catch clauses sort by type: a connection failure (unknown
                    // host, timeout, refused) shows the retry layout, other failures only hide the
                    // progress bar.
                    throw t;
                } catch (IOException e) {
                    noInternet(noInternetLayout);
                } catch (Throwable throwable) {
                }
            }
        });

    }
    /**
     * Status and error code arrive as strings and are parsed to ints, so a non-numeric value
     * throws NumberFormatException to the caller. Example: status "1", error "0" and 20 items
     * install a new adapter; status "0" shows the no-data text and leaves any earlier adapter in
     * place.
     */
    private void buildContent(PopularTrackManager poptrackMng) {
        int status=Integer.parseInt(poptrackMng.getStatus());
        int errorCode = Integer.parseInt(poptrackMng.getErrorCode());

        if(status==1 && errorCode==0 && poptrackMng.getResultPopular().size()!=0){

            textViewNoData.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            resultPopular = poptrackMng.getResultPopular();

            // The adapter receives this fragment along with the list and context.
            popularTrackAdapter = new PopularTrackAdapter(resultPopular, context, this);

            recyclerView.setAdapter(popularTrackAdapter);

        } else {

            textViewNoData.setVisibility(View.VISIBLE);


        }
    }
    /**
     * Applies the same status, error-code and non-empty rules as the popular-track overload, but
     * reads the list from the chart result.
     */
    private void buildContent(ChartManager chartManager) {
        int status=Integer.parseInt(chartManager.getStatus());
        int errorCode = Integer.parseInt(chartManager.getErrorCode());

        if(status==1 && errorCode==0 && chartManager.getResult().getList().size()!=0){

            textViewNoData.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            chartItems = chartManager.getResult().getList();

            chartTrackAdapter = new ChartTrackAdapter(chartItems, context, this);

            recyclerView.setAdapter(chartTrackAdapter);


        } else {

            textViewNoData.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored here because onAttach runs before onCreateView and onActivityCreated, which use
        // it for the layout manager, padding, cache and adapters.
        this.context=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.tab_chart,container,false);

        recyclerView=(RecyclerView)view.findViewById(R.id.chartList);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);

        noInternetLayout=(LinearLayout)view.findViewById(R.id.no_interet_layout);

        textViewNoData = (TextView)view.findViewById(R.id.textView_no_data);

        progressBar = (ProgressBar)view.findViewById(R.id.start_loading_progressBar);

        // Pads the top by (50 + 55) dp converted to pixels; for example, at density 2.0 that is
        // 105 × 2.0 = 210 px, and the int cast truncates fractional results.
        if(ConfigClass.isChartInToolbar) {
            RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            rootLayout.setPadding(0, (int) ((50 + 55) * context.getResources().getDisplayMetrics().density), 0, 0);
        }

        return view;
    }

    /**
     * With flags 0 (no BIND_AUTO_CREATE), the connection only comes up if PlayerService is already
     * running. mIsBound is set to true whatever bindService returns.
     */
    private void doBindService() {
        getActivity().bindService(new Intent(getActivity(), PlayerService.class), mConnection, 0);
        mIsBound = true;
    }
    /**
     * Before unbinding, sends message 2 carrying this fragment's messenger. Any exception from
     * unbindService is swallowed, and the flag is cleared either way, so a second call does
     * nothing.
     */
    private void doUnbindService() {
        if(mIsBound) {
            if (mServiceMessenger != null) {
                try{
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                }catch (RemoteException e){
                }
            }
            try {
                getActivity().unbindService(mConnection);
                mIsBound = false;
            }catch (Exception e){
                mIsBound = false;
            }
        }
    }
    /**
     * Establish communication with server ( service).
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        mServiceMessenger = new Messenger(service);
        try {
            // Message 1 carries mMessenger in replyTo, giving the service a messenger to send
            // updates to; doUnbindService sends message 2 the same way.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // After an unexpected disconnect, sendMessageToService silently drops messages because the
        // messenger is null, even though mIsBound stays true.
        mServiceMessenger = null;
    }
    /**
     * Sends only while the service is bound and connected, otherwise does nothing. The int value
     * travels as arg1 and arg2 is always 0; a RemoteException is ignored.
     */
    public void sendMessageToService(int what,int intvaluetosend,Bundle bundle) {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try{
                    Message msg = Message.obtain(null, what, intvaluetosend, 0);
                    if(bundle!=null){
                        msg.setData(bundle);
                    }
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                }catch (RemoteException e){
                }
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Message 20 is sent only while isAnotherPlay is set.
        if(isAnotherPlay){
            sendMessageToService(20,0,null);
        }

        if(call!=null){

            // Cancelling goes through onFailure, which leaves the request to onResume.
            call.cancel();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A request cancelled in onPause while it was loading is sent again.
        if(call!=null && call.isCanceled() && progressBar.getVisibility()==View.VISIBLE){
            sendRequest();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind from the player service
        doUnbindService();
        // Detaches the adapter when the view is destroyed, so the RecyclerView no longer holds it.
        recyclerView.setAdapter(null);
    }
    /**
     * Aliases this fragment, which implements ServiceConnection itself, so bind and unbind use the
     * same connection object.
     */
    private ServiceConnection mConnection = this;
    /**
     * Handler for incoming messages from service.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * The no-argument Handler constructor ties it to the looper of the thread that creates the
     * fragment, and messages are handled on that thread.
     */
    private class IncomingMessageHandler extends Handler { // Handler of incoming messages from service.

        @Override
        public void handleMessage(Message msg) {
            // Messages 6 and 19 refresh unconditionally and clear the flag, 17 refreshes and sets
            // it, and 18 acts only when the flag is set. For example, 17 followed by 18 gives two
            // refreshes and leaves the flag false.
            switch (msg.what) {
                case 6:

                    if(popularTrackAdapter!=null){
                        isAnotherPlay=false;
                        popularTrackAdapter.notifyDataSetChanged();
                    }
                    if(chartTrackAdapter!=null){
                        isAnotherPlay=false;
                        chartTrackAdapter.notifyDataSetChanged();
                    }

                    break;
                case 17:
                    if(popularTrackAdapter!=null){
                        isAnotherPlay=true;
                        popularTrackAdapter.notifyDataSetChanged();
                    }
                    if(chartTrackAdapter!=null){
                        isAnotherPlay=true;
                        chartTrackAdapter.notifyDataSetChanged();
                    }
                    break;
                case 18:
                    // A run of repeated 18 messages triggers only one refresh, because the first
                    // clears the flag.
                    if(popularTrackAdapter!=null && isAnotherPlay){
                        popularTrackAdapter.notifyDataSetChanged();
                        isAnotherPlay=false;
                    }

                    if(chartTrackAdapter!=null && isAnotherPlay){
                        chartTrackAdapter.notifyDataSetChanged();
                        isAnotherPlay=false;
                    }
                    break;
                case 19:
                    if(popularTrackAdapter!=null){
                        popularTrackAdapter.notifyDataSetChanged();
                        isAnotherPlay=false;
                    }

                    if(chartTrackAdapter!=null){
                        chartTrackAdapter.notifyDataSetChanged();
                        isAnotherPlay=false;
                    }
                    break;
            }
        }
    }
    /**
     * Flag indicating whether we have called bind on the service.
     */
    boolean mIsBound;
    /**
     * Messenger from server (Service).
     */
    private Messenger mServiceMessenger = null;

    /**
     * Shows the retry layout. Each call installs a fresh click listener that hides the layout and
     * calls sendRequest again, which shows the progress bar.
     */
    private void noInternet(final LinearLayout noInternetLayout){

        noInternetLayout.setVisibility(View.VISIBLE);
        Button btn=(Button)noInternetLayout.findViewById(R.id.button_no_internet);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                noInternetLayout.setVisibility(View.GONE);
                sendRequest();
            }
        });
    }
}
