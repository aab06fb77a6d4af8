/*
 * Shows the tracks that aired around a chosen date and time. It fetches them from a remote search
 * API through Retrofit and keeps the list in step with a bound PlayerService over a Messenger.
 * onCreateView finds the views, and onActivityCreated wires the panel, pickers and buttons, binds
 * the service and fires a first search for the current moment. The picker callbacks store the
 * period in shared fields, Save builds a calendar from them, and sendRequest queries the API and
 * fills or resets the adapter. Service replies reach IncomingMessageHandler, which redraws rows
 * and toggles isAnotherPlay, while onPause and onResume cancel and resend a search in flight.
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
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.SearchHistoryAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.model.searchBroadcast.ResultSearchBroadcast;
import vellavio.ru.relaxfm.model.searchBroadcast.SearchBroadcastManager;
import vellavio.ru.relaxfm.model.searchBroadcast.Tracks;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.PlayerService;
import vellavio.ru.relaxfm.viewelement.SlidingUpPanel;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own ServiceConnection and as the listener for both picker dialogs, so the picker
 * callbacks write straight into the shared date and time fields that Save reads.
 */
public class WhatIsSongFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, ServiceConnection {

    private ListView listView;
    SearchHistoryAdapter adapter;
    LinearLayout noInternetLayout;
    RelativeLayout setDateLayout, setTimeLayout;

    private TextView infoTextView, timeTextView, dateTextView, NoDataTextView,noInternet;

    private SlidingUpPanel mSlidingUpPanel;
    private ProgressBar progressBar;
    private Button mClickToClose, cancel, save;

    Context context;

    /**
     * Tracks of the last successful search; any failure sets this to null, and
     * IncomingMessageHandler checks it so no refresh runs over an empty list.
     */
    ArrayList<Tracks> trackes;

    /**
     * Set true by service message 17 and cleared by 6, 18 and 19; while it is true, onPause sends
     * message 20 to the service.
     */
    public boolean isAnotherPlay = false;
    public int nowPlayingId = -1;

    /**
     * Passed as replyTo on every outgoing message so the service can answer into
     * IncomingMessageHandler; a Handler built with no looper argument uses the looper of the
     * thread that creates the fragment.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());

    private ServiceConnection mConnection = this;
    private Messenger mServiceMessenger = null;

    /**
     * The selected period, with month zero-based as Calendar uses it; sendRequest overwrites all
     * five from its argument, and onResume rebuilds a calendar from them.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    boolean mIsBound;

    Application application;

    /**
     * Latest search call, kept so onPause can cancel it and onResume can see that it was
     * cancelled.
     */
    Call<SearchBroadcastManager> call;


    /**
     * Returns a fresh fragment with no arguments.
     */
    public static WhatIsSongFragment getInstanse() {
        return new WhatIsSongFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        super.onStart();

        mSlidingUpPanel.openPanel();
        // Flags of 0 bind without creating the service, so onServiceConnected fires only while
        // PlayerService is running.
        doBindService();
        noInternet.setVisibility(View.GONE);

        mClickToClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingUpPanel.closePanel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanel.openPanel();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingUpPanel.openPanel();
                // If the user picked only a time, the date fields still hold the period of the
                // last search, for example the initial current-moment search.
                Calendar cal = new GregorianCalendar(year, month, day, hour, minute);
                sendRequest(cal);

            }
        });

        setDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(WhatIsSongFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                // The latest date that can be chosen is today.
                dpd.setMaxDate(Calendar.getInstance());

                // Only the last six months can be picked
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, -6);
                dpd.setMinDate(cal);
                dpd.setThemeDark(false);
                TypedValue value = new TypedValue();
                // Resolves the theme's colorPrimaryDark attribute; value.data then holds the color
                // int used as accent.
                context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
                dpd.setAccentColor(value.data);
                dpd.show(getActivity().getFragmentManager(), "tag");
            }
        });

        setTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // The true argument selects 24-hour mode, matching the HOUR_OF_DAY value that
                // sendRequest stores in hour.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        WhatIsSongFragment.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        true
                );
                tpd.setThemeDark(false);
                TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
                tpd.setAccentColor(value.data);
                tpd.show(getActivity().getFragmentManager(), "tag");
            }
        });

        // The text set on the next line shows only until the response arrives, because both
        // callbacks replace it.
        sendRequest(new GregorianCalendar());
        infoTextView.setText("За последний час");
    }

    /**
     * The <br/> splits the summary into two lines once Html.fromHtml renders it; the picker labels
     * get the server's period strings, but the period fields keep the values that were sent.
     */
    private void buildInfoString(String dateStart, String startTime, String endTime) {
        String info = "Что за песни звучали " + dateStart + " <br/> c " + startTime + " по " + endTime;
        infoTextView.setText(Html.fromHtml(info));

        timeTextView.setText(startTime);
        dateTextView.setText(dateStart);
    }

    private void sendRequest(Calendar calendar) {
        // Storing the period before the call lets onResume repeat exactly this search if it is
        // cancelled.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        progressBar.setVisibility(View.VISIBLE);
        application = (Application) getActivity().getApplication();
        ServiceApi service = application.getServiceApi();

        // Calendar months start at 0 while the API takes 1-based months, so March (2 in Calendar)
        // is sent as 3.
        call = service.getsearchBroadcastAir(application.getRequestHeader(), (month + 1), day, year, hour, minute, "DESC");
        // enqueue runs the request off the main thread; on Android, Retrofit delivers both
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new retrofit2.Callback<SearchBroadcastManager>() {
            @Override
            public void onResponse(Call<SearchBroadcastManager> call, Response<SearchBroadcastManager> response) {
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {
                        // Data counts as found only when status is "1", the error code is "0" and
                        // the result is neither null nor Boolean false; anything else, or any
                        // exception while parsing below, falls into the catch block.
                        if (!response.body().getStatus().equals("1") || !response.body().getErrorCode().equals("0") || response.body().getResult() == null || response.body().getResult().equals(false)  ) {
                            throw new Exception("Данные не найдены");
                        }
                        listView.setVisibility(View.VISIBLE);
                        NoDataTextView.setVisibility(View.GONE);
                        // The loosely typed result is converted into a ResultSearchBroadcast by
                        // StaticValues.getObject.
                        ResultSearchBroadcast result = (ResultSearchBroadcast) StaticValues.getObject(response.body().getResult(), ResultSearchBroadcast.class);

                        buildInfoString(result.getPeriod().getStartDateString(),
                                result.getPeriod().getStartTimeString(),
                                result.getPeriod().getEndTimeString());

                        trackes = result.getTracks();

                        // The adapter is built once and then fed new lists; setAdapter still runs
                        // each time because the failure path may have swapped in a new empty
                        // adapter, which a later success reuses through notifyDataSetChange.
                        if (adapter == null) {
                            adapter = new SearchHistoryAdapter(trackes, context, WhatIsSongFragment.this);

                        } else {
                            adapter.notifyDataSetChange(trackes);
                        }

                        listView.setAdapter(adapter);

                    } catch (Exception e) {
                        // On any failure the list gets an adapter with no tracks, so rows from an
                        // earlier search are not left on screen nor brought back by a player event.
                        trackes = null;
                        adapter = new SearchHistoryAdapter(null, context, WhatIsSongFragment.this);
                        listView.setAdapter(adapter);
                        NoDataTextView.setVisibility(View.VISIBLE);
                        infoTextView.setText("Нет данных за выбранный период");
                        // A string result carries the server's message
                        if(response.body() != null && response.body().getResult() instanceof String){
                            NoDataTextView.setText(response.body().getResult().toString());
                        }else {
                            NoDataTextView.setText("Данные не найдены");
                        }

                    }
                } else {
                    // An HTTP error is shown as a failed request.
                    onFailure(call, new Exception(response.message()));
                }
            }

            @Override
            public void onFailure(Call<SearchBroadcastManager> call, Throwable t) {
                // A call cancelled in onPause keeps the spinner; onResume sends it again.
                if (call.isCanceled()) {
                    // Returning here skips hiding the spinner, and onResume relies on that visible
                    // spinner to spot an interrupted search.
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Rethrowing sorts the error by type: a failed host lookup shows the retry layout,
                // and any other error resets the list to empty as the parse-failure path does.
                try {
                    throw t;
                }catch (UnknownHostException e){
                    // This path leaves trackes and the adapter as they are and only hides the list
                    // behind the retry layout.
                    noInternet(noInternetLayout);
                }catch (Throwable e){
                    trackes = null;
                    adapter = new SearchHistoryAdapter(null, context, WhatIsSongFragment.this);
                    listView.setAdapter(adapter);
                    NoDataTextView.setVisibility(View.VISIBLE);
                    infoTextView.setText("Нет данных за выбранный период");
                    NoDataTextView.setText("Данные не найдены");
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept here for inflating the header, building adapters and resolving
        // theme colors in the pickers.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_what_is_song, container, false);

        listView = (ListView) view.findViewById(R.id.what_is_song_listView);
        // The header is added before any adapter is set, as older ListView versions require, and
        // it shifts item positions by one.
        listView.addHeaderView(View.inflate(context, R.layout.what_is_song_header, null));

        mSlidingUpPanel = (SlidingUpPanel) view.findViewById(R.id.sliding_up_panel);
        mClickToClose = (Button) view.findViewById(R.id.click_to_close);

        save = (Button) view.findViewById(R.id.save_state);
        cancel = (Button) view.findViewById(R.id.cancel_state);

        infoTextView = (TextView) view.findViewById(R.id.what_is_song_info_textView);
        timeTextView = (TextView) view.findViewById(R.id.setTimeTextView);
        dateTextView = (TextView) view.findViewById(R.id.setDateTextView);
        NoDataTextView = (TextView) view.findViewById(R.id.noWhatIsSongTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.start_loading_progressBar);
        noInternet = (TextView) view.findViewById(R.id.noInternet_whatIsSong);

        setDateLayout = (RelativeLayout) view.findViewById(R.id.setDateLayout);
        setTimeLayout = (RelativeLayout) view.findViewById(R.id.setTimeLayout);

        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_interet_layout);

        if (ConfigClass.isWhatIsSongInToolbar){
            FrameLayout rootLayout = (FrameLayout) view.findViewById(R.id.root_layout_whatIsSong);
            // Converts 105 dp to pixels; at a density of 2.0 the top padding is 210 px.
            int paddingPx = (int)(105 * context.getResources().getDisplayMetrics().density);
            rootLayout.setPadding(0, paddingPx, 0, 0);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthNumber is used only for the label, while the field keeps the zero-based month for
        // Calendar; picking June gives monthOfYear 5, a label "dd.06.yyyy" and a month field of 5.
        int monthNumber = monthOfYear + 1;

        this.month = monthOfYear;
        this.day = dayOfMonth;
        this.year = year;
        String date = String.format("%02d.%02d", dayOfMonth, monthNumber) + "." + year;
        dateTextView.setText(date);

    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Pads to two digits, so 9:05 shows as "09 : 05"; the seconds argument is ignored.
        String time = String.format("%02d : %02d", hourOfDay, minute);
        timeTextView.setText(time);
        this.hour = hourOfDay;
        this.minute = minute;
    }

    private void doBindService() {
        // mIsBound marks that onDestroyView owes an unbind.
        getActivity().bindService(new Intent(getActivity(), PlayerService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    // Message 2, with the reply messenger, is sent before unbinding while the
                    // channel is still open.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }

            }

            // Detach our existing connection.
            try {
                // The flag is cleared on both branches, so a second call does nothing.
                getActivity().unbindService(mConnection);
                mIsBound = false;
            }catch (Exception e){
                mIsBound = false;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Wraps the binder in a Messenger and sends message 1 with replyTo, so the service learns
        // where to send its replies.
        mServiceMessenger = new Messenger(iBinder);
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            // In this case the service has crashed before we could even do anything with it
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing this stops sendMessageToService from sending once the service is gone.
        mServiceMessenger = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Message 20 is sent only while isAnotherPlay is set.
        if (isAnotherPlay) sendMessageToService(20,0,null);

        if (call!=null){
            // Cancelling routes the callback to onFailure, whose isCanceled check keeps the
            // spinner visible for onResume.
            call.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search cancelled in onPause while it was loading is sent again for the same period.
        if (call != null && call.isCanceled() && progressBar.getVisibility() == View.VISIBLE) {
            sendRequest(new GregorianCalendar(year, month, day, hour, minute));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnbindService();
        // Detaching the adapter means the list no longer holds it after the view is destroyed.
        listView.setAdapter(null);
    }

    private class IncomingMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Cases 6 and 19 redraw the rows and clear isAnotherPlay; case 17 sets it and pushes
            // the current list again; case 18 redraws only if the flag was set. Every case needs a
            // non-null adapter and track list, so nothing runs after a failed search.
            switch (msg.what) {

                case 6:
                    if (adapter != null && trackes != null) {
                        isAnotherPlay = false;
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 17:
                    if (adapter != null && trackes != null) {
                        isAnotherPlay = true;
                        adapter.notifyDataSetChange(trackes);
                    }
                    break;

                case 18:
                    if (adapter != null && trackes != null && isAnotherPlay) {
                        adapter.notifyDataSetChanged();
                        isAnotherPlay = false;
                    }
                    break;

                case 19:
                    if (adapter != null && trackes != null) {
                        adapter.notifyDataSetChanged();
                        isAnotherPlay = false;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sends only while bound and connected; the int goes in arg1, arg2 is always 0, and replyTo is
     * set so the service can answer.
     */
    public void sendMessageToService(int what, int intvaluetosend, Bundle bundle) {
        if (mIsBound && mServiceMessenger != null) {
            try {
                Message msg = Message.obtain(null, what, intvaluetosend, 0);
                if (bundle != null) msg.setData(bundle);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service
                // has crashed.
            }
        }
    }


    /**
     * A new click listener replaces the old one on each call, and a retry searches the current
     * moment rather than the period the user picked.
     */
    private void noInternet(LinearLayout noInternetLayout){
        noInternetLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        Button btn = (Button) noInternetLayout.findViewById(R.id.button_no_internet);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
                sendRequest(new GregorianCalendar());
            }
        });
    }
}
