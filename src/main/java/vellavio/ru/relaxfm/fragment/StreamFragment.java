/*
 * Drives the player screen by exchanging Messenger messages with PlayerService. onResume binds,
 * and onServiceConnected wraps the binder and sends what=1 with replyTo set, so the service can
 * answer. onPause sends what=2 and then unbinds. Replies reach IncomingMessageHandler, which
 * switches on msg.what to change the play or pause image, the spinner, the track texts, both cover
 * images, the history list and the sleep-timer banner. The play button sends 4, and the
 * sleep-timer menu item sends 29 when a timer is active or opens a dialog that sends 26 with a
 * duration.
 */
package vellavio.ru.relaxfm.fragment;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.adapters.HistoryAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.service.PlayerService;
import vellavio.ru.relaxfm.viewelement.SleepTimerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class StreamFragment extends Fragment implements ServiceConnection{
    /**
     * Set as replyTo on every outgoing message, so all replies from the service arrive in
     * IncomingMessageHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * The same object is needed for bindService and unbindService, so it is kept in one field.
     */
    private ServiceConnection mConnection = this;
    /**
     * Stays null until onServiceConnected runs, and sendMessageToService drops messages while it
     * is null.
     */
    private Messenger mServiceMessenger = null;
    RecyclerView listView;
    Context mContext;
    ArrayList<History> histories;
    TextView artist;
    TextView track;
    TextView no_internet;
    ImageView coverImage;
    ImageView coverImageBlured;
    LinearLayout trackArtistLayout;
    /**
     * Set to true right after bindService is called, before the connection arrives, so messages
     * sent in that gap are dropped by the null check.
     */
    boolean mIsBound;
    HistoryAdapter adapter;
    ProgressBar progressBarLoadingStream;
    TextView time_textView;
    RelativeLayout sleepTimerLayout;
    /**
     * Set and cleared only by messages 27 and 28 from the service, and it decides what the
     * sleep-timer menu item does.
     */
    private boolean isSleepTimerActive;


    public static StreamFragment getInstance(){
        return new StreamFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    ImageView mainPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_history, container, false);
        listView = (RecyclerView)view.findViewById(R.id.historyListView);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        setHasOptionsMenu(true);
        listView.setLayoutManager(llm);
        listView.setNestedScrollingEnabled(false);
        listView.setFocusable(false);
        trackArtistLayout = (LinearLayout)view.findViewById(R.id.track_artist_layout);

        time_textView = (TextView)view.findViewById(R.id.sleep_timer_time_textView);
        sleepTimerLayout = (RelativeLayout)view.findViewById(R.id.sleeptimerLayout);

        progressBarLoadingStream = (ProgressBar)view.findViewById(R.id.progressbarMainStream);
        artist = (TextView)view.findViewById(R.id.artistTextView);
        track = (TextView)view.findViewById(R.id.trackTextView);
        coverImage = (ImageView)view.findViewById(R.id.coverImageView);
        coverImageBlured = (ImageView)view.findViewById(R.id.cover_image_blured);
        no_internet = (TextView)view.findViewById(R.id.no_internet_efir);

        ViewGroup.LayoutParams params = coverImageBlured.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The blurred backdrop is the square cover plus 195 dp: at a width of 1080 and a density
        // of 3.0 it is 1080 + 585 = 1665 pixels.
        params.height = (int)(displayWidth+ 195 * getResources().getDisplayMetrics().density);
        coverImageBlured.setLayoutParams(params);

        ViewGroup.LayoutParams trackArtistLayoutLayoutParams = trackArtistLayout.getLayoutParams();
        trackArtistLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 97 dp, which is 291 pixels at a density of 3.0.
        trackArtistLayoutLayoutParams.height = (int)(97 * getResources().getDisplayMetrics().density);
        trackArtistLayout.setLayoutParams(trackArtistLayoutLayoutParams);
        trackArtistLayout.setBackgroundColor(getResources().getColor(R.color.background_alarm_button));

        ViewGroup.LayoutParams params2 = coverImage.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height equal to the display width, so the cover is square.
        params2.height = displayWidth;
        coverImage.setLayoutParams(params2);

        mainPlayer = (ImageView)view.findViewById(R.id.main_player_image);
        // The drawable is looked up by name, so AppName "relaxfm" resolves to
        // relaxfm_main_player_play in this package.
        Glide
                .with(mContext)
                .load(getResources().getIdentifier(ConfigClass.AppName + "_main_player_play", "drawable", mContext.getPackageName()))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(mainPlayer);
        mainPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown before message 4 goes out and is hidden again by replies 3,
                // 6, 7 or 15.
                progressBarLoadingStream.setVisibility(View.VISIBLE);
                sendMessageToService(4, 0, null);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView.setAdapter(null);
    }

    /**
     * Does nothing when unbound or not yet connected, and a RemoteException is swallowed, so
     * callers get no sign of a lost message. intvaluetosend travels as arg1, and the bundle is
     * attached only when given.
     */
    public void sendMessageToService(int what, int intvaluetosend, Bundle bundle) {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, what, intvaluetosend, 0);
                    if(bundle != null){msg.setData(bundle);}
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }

    private void doBindService() {
        if (!mIsBound) {
            // With flags 0 the service is not created by this bind, so onServiceConnected comes
            // only while PlayerService is running.
            getActivity().bindService(new Intent(getActivity(), PlayerService.class), mConnection, 0);
            mIsBound = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doBindService();
    }

    @Override
    public void onPause() {
        super.onPause();
        doUnbindService();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sleep_timer_menu, menu);
    }

    private void doUnbindService() {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    // Message 2 is sent with replyTo before unbinding, while the messenger can
                    // still reach the service.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            // mIsBound is cleared whether or not unbindService throws, so the next onResume always
            // tries a fresh bind.
            try {
                getActivity().unbindService(mConnection);
                // mServiceMessenger is not cleared here, because onServiceDisconnected does not
                // run on a normal unbind. The cleared flag blocks sends, and the next connection
                // replaces the messenger.
                mIsBound = false;
            } catch (Exception e){
                mIsBound = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.sleep_timer:
                showSleepTimerDialog();
                return true;
        }
        // Items other than the sleep timer return false and are left to other handlers.
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Message 1 carries only replyTo, which gives the service the handler to reply to.
        mServiceMessenger = new Messenger(iBinder);
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mServiceMessenger = null;
    }

    public void buildHistoty(String json){
        // A TypeToken keeps the List<History> element type that erasure would lose, so Gson builds
        // History objects rather than maps.
        Type t = new TypeToken<List<History>>(){}.getType();
        histories = Application.getGsonInstace().fromJson(json, t);
        // The adapter is created once and then updated through notifyDataSetChange, but it is set
        // on the list each time in case the view was recreated.
        if(adapter == null){
            adapter = new HistoryAdapter(histories, mContext, this);
        } else {
            adapter.notifyDataSetChange(histories);
        }
        listView.setAdapter(adapter);
    }

    public void noInternet(){
        no_internet.setVisibility(View.VISIBLE);
    }

    private void showSleepTimerDialog(){
        // While a timer runs, the menu item sends 29 and opens no dialog.
        if(isSleepTimerActive){
            sendMessageToService(29, 0, null);
        } else {
            // mContext is the activity from onAttach, and the dialog is not shown while it is
            // finishing.
            if (!((Activity)mContext).isFinishing()) {
                final SleepTimerDialog dialog = new SleepTimerDialog(mContext);
                dialog.show();
                View saveSleepTimer = dialog.findViewById(R.id.alarm_save);
                saveSleepTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int hour = Integer.parseInt(((TextView) dialog.findViewById(R.id.hour_text_view)).getText().toString());
                        int minute = Integer.parseInt(((TextView) dialog.findViewById(R.id.minute_text_view)).getText().toString());
                        // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 =
                        // 5,400,000 milliseconds, sent as arg1 with message 26. parseInt throws if
                        // either field is not numeric.
                        int timetoFinishInMillis = hour * 60 * 60 * 1000 + minute * 60 * 1000;
                        sendMessageToService(26, timetoFinishInMillis, null);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private class IncomingMessageHandler extends  Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 3:
                    try {
                        // The getActivity check and the try skip the update when the fragment is
                        // detached and resources cannot be reached.
                        if (getActivity() != null) {
                            no_internet.setVisibility(View.GONE);

                            Glide
                                .with(mContext)
                                .load(getResources().getIdentifier(ConfigClass.AppName + "_main_player_pause", "drawable", mContext.getPackageName()))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(mainPlayer);

                            progressBarLoadingStream.setVisibility(View.GONE);
                        }
                    } catch (Exception e){}
                    break;
                case 6:
                    try {
                        if (getActivity() != null) {
                            progressBarLoadingStream.setVisibility(View.GONE);
                            Glide
                                .with(mContext)
                                .load(getResources().getIdentifier(ConfigClass.AppName + "_main_player_play", "drawable", mContext.getPackageName()))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(mainPlayer);
                            // Refreshes the history list with its current data after the play
                            // image is restored.
                            if(adapter != null && histories != null){ adapter.notifyDataSetChange(histories);}
                        }
                    } catch (Exception e){}

                    break;
                case 8:
                    try {
                        artist.setText(msg.getData().getString("Artist"));
                        track.setText(msg.getData().getString("Track"));
                        // If Cover is missing, getString returns null and equals throws, which the
                        // catch absorbs, leaving the covers unchanged after the texts are set.
                        if(msg.getData().getString("Cover").equals("NoCover")){
                            Glide
                                    .with(StreamFragment.this)
                                    .load(getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", mContext.getPackageName()))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(coverImage);
                            coverImageBlured.setImageResource(R.color.white);
                            // This break leaves the whole switch, so the URL loads below are
                            // skipped for a track without a cover.
                            break;
                        }
                        // The same cover is loaded twice: blurred with radius 25 for the backdrop
                        // and plain for the square image.
                        Glide
                                .with(StreamFragment.this)
                                .load(msg.getData().getString("Cover"))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .bitmapTransform(new BlurTransformation(mContext, 25))
                                .into(coverImageBlured);
                        Glide
                                .with(StreamFragment.this)
                                .load(msg.getData().getString("Cover"))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(coverImage);
                    } catch (Exception e){

                    }
                    break;
                case 13:
                    no_internet.setVisibility(View.GONE);
                    // Hides the no-connection text before building the list from the History_Array
                    // JSON.
                    buildHistoty(msg.getData().getString("History_Array"));
                    break;
                case 14:
                    if(adapter != null && histories != null){adapter.notifyDataSetChange(histories);}
                    break;
                case 7:
                    progressBarLoadingStream.setVisibility(View.GONE);
                    // Shows the no-connection text and stops the spinner; a later message 3 or 13
                    // hides the text again.
                    noInternet();
                    break;
                case 21:
                    progressBarLoadingStream.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    progressBarLoadingStream.setVisibility(View.GONE);
                    break;
                case 27:
                    // The service sends the text to show, and the banner stays visible until
                    // message 28 arrives.
                    time_textView.setText(msg.getData().getString("time"));
                    sleepTimerLayout.setVisibility(View.VISIBLE);
                    isSleepTimerActive = true;
                    break;
                case 28:
                    sleepTimerLayout.setVisibility(View.GONE);
                    isSleepTimerActive = false;
                    break;
            }
        }
    }

}
