/*
 * Shows the details of one programme or similar item taken from intent extras: a cover image sized
 * to the screen width, a title, an optional date and HTML text. Below them sits the same player
 * bar driven by a bound PlayerService. The activity binds in onCreate and again in onResume, and
 * unbinds in onPause and onDestroy. It talks to the service only through Message objects: requests
 * carry mMessenger as replyTo, and IncomingMessageHandler applies the service's replies to the
 * play/pause button, the track labels and the cover.
 */
package vellavio.ru.relaxfm.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v13.view.ViewCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import apk.tool.patcher.RemoveAds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import vellavio.ru.relaxfm.Application;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.service.PlayerService;

public class ProgrammsDetailsActivity extends AppCompatActivity implements ServiceConnection{

    Toolbar toolbar;
    TextView title, date, main_text;
    AdView mAdView;

    /**
     * Built during construction on the main thread, so replies are handled there and may update
     * views.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    //Плеер
    private ServiceConnection mConnection = this;
    /**
     * Holds the service's Messenger between onServiceConnected and onServiceDisconnected; while it
     * is null, outgoing messages are skipped.
     */
    private Messenger mServiceMessenger = null;


    /**
     * True from the bind request until doUnbindService runs, whether or not the connection has
     * completed.
     */
    boolean mIsBound;

    ImageView cover, playPauseButton, cover_Details;
    TextView   artist, track;
    ProgressBar progressBarPlayPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programms_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        cover_Details = (ImageView) findViewById(vellavio.ru.relaxfm.R.id.coverDetailProgramm);
        title = (TextView) findViewById(vellavio.ru.relaxfm.R.id.titleProgramm);
        date = (TextView) findViewById(vellavio.ru.relaxfm.R.id.dateProgramm);
        main_text = (TextView) findViewById(vellavio.ru.relaxfm.R.id.main_text);
        if (Application.getTitleFont(getAssets()) != null)
            title.setTypeface(Application.getTitleFont(getAssets()));

            // Extras are required here: getExtras() and the type key must be non-null. The cover
            // always spans the display width; its height is 28% of the width for programms and 42%
            // otherwise, so a 1080-pixel-wide display gives 302 or 453 pixels after the int cast
            // truncates.
            if (getIntent().getExtras().getString("type").equals("programms")) {
                cover_Details.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth();
                cover_Details.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.28);
                cover_Details.requestLayout();

            } else {
                cover_Details.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth();
                cover_Details.getLayoutParams().height = (int)  (getWindowManager().getDefaultDisplay().getWidth()*0.42);
                cover_Details.requestLayout();
            }

        // The transition name must match the shared element name used by the launching activity so
        // the cover animates across; finishAfterTransition in onBackPressed plays it back.
        ViewCompat.setTransitionName(cover_Details, "cover_Details");


        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(ConfigClass.bannerScreenAdMob);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = adBuilder.build();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layer for the banner; setLayerType only exists from API 11, hence the
            // check.
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        RemoveAds.Zero();
        ((LinearLayout) findViewById(R.id.adView)).addView(mAdView);


        cover = (ImageView) findViewById(vellavio.ru.relaxfm.R.id.cover);
        artist = (TextView) findViewById(vellavio.ru.relaxfm.R.id.artist);
        track = (TextView) findViewById(vellavio.ru.relaxfm.R.id.track);

        playPauseButton = (ImageView)findViewById(vellavio.ru.relaxfm.R.id.playPauseButton);
        progressBarPlayPause = (ProgressBar)findViewById(R.id.progressBar_playpause);


        doBindService();


        // Tapping hides the button behind the spinner and asks the service to toggle with what 4;
        // only a reply with what 3 or 6 brings the button back.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBarPlayPause.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                // toggle play/pause in the player service
                sendMessageToService(4, 0, null);
            }
        });

        getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        // Loaded through the application context, so the request is tied to the application's
        // lifecycle rather than this activity's; the Cover extra is the image source.
        Glide.with(getApplicationContext())
                .load(getIntent().getExtras().getString("Cover"))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(cover_Details);
        title.setText(getIntent().getExtras().getString("title"));
        // The date row is hidden when time is missing or empty; otherwise it is rendered from HTML
        // like the main text.
        if (getIntent().getExtras().getString("time") != null && !getIntent().getExtras().getString("time").equals(""))
        date.setText(Html.fromHtml(getIntent().getExtras().getString("time")));
        else date.setVisibility(View.GONE);

        main_text.setText(Html.fromHtml(getIntent().getExtras().getString("text")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The up arrow (android.R.id.home) goes through onBackPressed so it plays the same return
        // transition as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Sends what 1 with replyTo set so the service registers this activity's messenger and can
        // push state; a failed send is ignored.
        mServiceMessenger = new Messenger(iBinder);
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        }
        catch (RemoteException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        // Only the messenger is cleared; mIsBound keeps its value.
        mServiceMessenger = null;
    }

    private void doBindService() {
        // Flag 0 does not create PlayerService; the connection succeeds only if the service
        // already exists.
        bindService(new Intent(this, PlayerService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() {
        // The unregister message what 2 goes out before unbinding, while the service messenger can
        // still be reached.
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mServiceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                }
                catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            try{
                // Exceptions from unbindService are ignored and the flag is reset on both paths,
                // so mIsBound is false after this block either way.
                unbindService(mConnection);
                mIsBound = false;
            }
            catch (Exception e)
            {
                mIsBound=false;
            }
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // After onPause has unbound, mIsBound is false and this call does nothing.
        doUnbindService();
    }



    private void sendMessageToService(int what, int intvaluetosend, Bundle data) {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                    // arg1 carries intvaluetosend and arg2 is fixed at 0; the optional bundle is
                    // attached only when given.
                    Message msg = Message.obtain(null, what, intvaluetosend, 0);
                    if (data != null) {
                        msg.setData(data);
                    }
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding on pause limits the player registration to the time the screen is in the
        // foreground.
        doUnbindService();
    }


    @Override
    public void onBackPressed() {
        ActivityCompat.finishAfterTransition(this);
    }

    //Сообщения от сервиса
    private class IncomingMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Same protocol as the news detail screen: 3 and 6 set the pause or play icon and end
            // the spinner, 8 carries Artist, Track and Cover, and 7 reports no connection.
            switch (msg.what) {
                case 3:

                    try {
                        if (playPauseButton != null) {

                            progressBarPlayPause.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);

                            Glide.with(ProgrammsDetailsActivity.this)
                                    .load(vellavio.ru.relaxfm.R.drawable.ic_pause_circle_outline)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(playPauseButton);



                        }
                    }catch (Exception e){}
                    break;

                case 6:

                    try {
                        if (playPauseButton != null) {

                            progressBarPlayPause.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);

                            Glide.with(ProgrammsDetailsActivity.this)
                                    .load(vellavio.ru.relaxfm.R.drawable.ic_play_circle_outline)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(playPauseButton);

                        }
                    }catch (Exception e){}

                    break;

                case 8:

                    try {
                        artist.setText((msg.getData().getString("Artist")));
                        track.setText(msg.getData().getString("Track"));

                        // NoCover picks a fallback drawable found by name from ConfigClass.AppName
                        // plus _nocover_track; a missing Cover key throws inside the try and is
                        // swallowed after the labels are set.
                        if (msg.getData().getString("Cover").equals("NoCover")) {
                            Glide.with(getApplicationContext())
                                    .load(getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", getPackageName()))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(cover);
                        } else {
                            Glide.with(getApplicationContext())
                                    .load(msg.getData().getString("Cover"))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(cover);
                        }
                    } catch (Exception e) {
                    }

                    break;

                case 7:
                    // mAdView is used only as the anchor view from which the Snackbar searches
                    // upward for a parent.
                    Snackbar.make(mAdView,R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
    //конец обработчика сообщений от сервиса


}
